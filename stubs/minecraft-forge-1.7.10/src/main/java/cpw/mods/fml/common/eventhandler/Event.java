// Stand-in for FML 1.7.10's cpw.mods.fml.common.eventhandler.Event: the base of posted events.
package cpw.mods.fml.common.eventhandler;

public class Event {
}
