// Stand-in for Forge 47's net.minecraftforge.event.level.LevelEvent: level load and unload.
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final Level level;

    public LevelEvent(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public static final class Load extends LevelEvent {
        public Load(Level level) { super(level); }
    }

    public static final class Unload extends LevelEvent {
        public Unload(Level level) { super(level); }
    }
}
