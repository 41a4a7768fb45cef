// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLPostInitializationEvent: the last lifecycle stage.
package cpw.mods.fml.common.event;

public final class FMLPostInitializationEvent {
}
