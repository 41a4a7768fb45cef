// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderStateShard: a named setup/clear pair of render state.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    private static final Runnable NONE = () -> {};
    protected static final RenderStateShard f_173066_ = new Simple("block_shader");
    protected static final RenderStateShard f_110110_ = new Simple("no_cull");
    protected static final RenderStateShard f_110158_ = new Simple("cull");
    protected static final RenderStateShard f_110152_ = new Simple("lightmap");
    protected static final RenderStateShard f_110154_ = new Simple("overlay");
    protected static final RenderStateShard f_110113_ = new Simple("lequal_depth_test");
    protected final String name;
    private final Runnable setup;
    private final Runnable clear;

    protected RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
        this.setup = setup;
        this.clear = clear;
    }

    public void m_110185_() { setup.run(); }

    public void m_110188_() { clear.run(); }

    @Override public String toString() { return name; }

    private static final class Simple extends RenderStateShard {
        /**
         * These shards do nothing on setup or clear, while Minecraft's set render state such as
         * culling, depth test and lightmap.
         */
        Simple(String name) { super(name, NONE, NONE); }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class TextureStateShard extends RenderStateShard {
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // Blur and mipmap are ignored and no texture is bound, unlike Minecraft's, which binds
            // the texture.
            super("texture[" + texture + "]", NONE, NONE);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            super("write_mask[" + color + "," + depth + "]", NONE, NONE);
        }
    }
}
