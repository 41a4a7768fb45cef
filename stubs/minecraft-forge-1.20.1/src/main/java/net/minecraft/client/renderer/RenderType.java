// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderType: a named render state (formats are not kept: nothing is drawn).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public class RenderType extends RenderStateShard {
    private static final RenderType SOLID = m_173215_("solid", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
            2097152, true, false, CompositeState.m_110628_().m_110691_(true));
    private static final RenderType CUTOUT = m_173215_("cutout", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
            131072, true, false, CompositeState.m_110628_().m_110691_(true));
    private static final RenderType TRANSLUCENT = m_173215_("translucent", DefaultVertexFormat.f_85812_,
            VertexFormat.Mode.QUADS, 262144, true, true, CompositeState.m_110628_().m_110691_(true));
    private static final RenderType GUI = m_173215_("gui", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS,
            256, false, false, CompositeState.m_110628_().m_110691_(false));
    private static final RenderType GUI_OVERLAY = m_173215_("gui_overlay", DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS, 256, false, false, CompositeState.m_110628_().m_110691_(false));
    /**
     * Format, mode, buffer size and both flags are dropped; Minecraft's RenderType keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean crumbling,
                      boolean translucent, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean crumbling, boolean translucent, CompositeState state) {
        return new RenderType(name, format, mode, bufferSize, crumbling, translucent,
                () -> state.shards.forEach(RenderStateShard::m_110185_),
                () -> state.shards.forEach(RenderStateShard::m_110188_));
    }

    public static RenderType m_110451_() { return SOLID; }

    public static RenderType m_110463_() { return CUTOUT; }

    public static RenderType m_110466_() { return TRANSLUCENT; }

    public static RenderType m_285907_() { return GUI; }

    public static RenderType m_286086_() { return GUI_OVERLAY; }

    /** chunkBufferLayers: the layers of chunk building, in drawing order. */
    public static List<RenderType> m_110506_() { return List.of(SOLID, CUTOUT, TRANSLUCENT); }

    public static final class CompositeState {
        private final List<RenderStateShard> shards;

        private CompositeState(List<RenderStateShard> shards) { this.shards = List.copyOf(shards); }

        public static Builder m_110628_() { return new Builder(); }

        public static final class Builder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            /**
             * Shards keep call order and a repeated kind is added twice; Minecraft's builder holds
             * one per kind in fixed order.
             */
            private Builder with(RenderStateShard shard) {
                shards.add(shard);
                return this;
            }

            public Builder m_173292_(RenderStateShard shader) { return with(shader); }

            public Builder m_173290_(RenderStateShard texture) { return with(texture); }

            public Builder m_110685_(RenderStateShard transparency) { return with(transparency); }

            public Builder m_110661_(RenderStateShard cull) { return with(cull); }

            public Builder m_110671_(RenderStateShard lightmap) { return with(lightmap); }

            public Builder m_110677_(RenderStateShard overlay) { return with(overlay); }

            public Builder m_110687_(RenderStateShard writeMask) { return with(writeMask); }

            public Builder m_110663_(RenderStateShard depthTest) { return with(depthTest); }

            /** createCompositeState */
            public CompositeState m_110691_(boolean outline) { return new CompositeState(shards); }
        }
    }
}
