// Stand-in for FML 1.7.10's cpw.mods.fml.common.network.simpleimpl.IMessageHandler: handles a packet, may answer one.
package cpw.mods.fml.common.network.simpleimpl;

public interface IMessageHandler<REQ extends IMessage, REPLY extends IMessage> {
    REPLY onMessage(REQ message, MessageContext ctx);
}
