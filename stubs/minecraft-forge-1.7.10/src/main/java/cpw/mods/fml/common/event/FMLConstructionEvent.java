// Stand-in for FML 1.7.10's cpw.mods.fml.common.event.FMLConstructionEvent: before pre-initialization.
package cpw.mods.fml.common.event;

public final class FMLConstructionEvent {
}
