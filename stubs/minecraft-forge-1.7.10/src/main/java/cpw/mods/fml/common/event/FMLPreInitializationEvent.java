// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLPreInitializationEvent: the first lifecycle stage after construction.
package cpw.mods.fml.common.event;

public final class FMLPreInitializationEvent {
}
