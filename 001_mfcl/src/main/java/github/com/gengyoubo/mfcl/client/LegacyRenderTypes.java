/*
 * Caches one RenderType for each pair of texture and legacy render state, so equal pairs share a
 * single type. get builds a composite state from the state's flags for blending, culling and depth
 * writes, plus fixed shader, lighting, overlay and depth-test shards. The class extends RenderType
 * so that it can reach the protected shard constants, and its private constructor is not called
 * here.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Interned render types matching legacy vertex render state. */
public abstract class LegacyRenderTypes extends RenderType {
   /**
    * Record equality on both fields decides when get reuses a cached type.
    */
   private record Key(ResourceLocation texture, LegacyVertexStream.RenderState state) {
   }

   private static final Map<Key, RenderType> TYPES = new HashMap<>();

   private LegacyRenderTypes() {
      super("mfcl_unused", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false, () -> {
      }, () -> {
      });
   }

   public static RenderType get(ResourceLocation texture, LegacyVertexStream.RenderState state) {
      return TYPES.computeIfAbsent(new Key(texture, state), (key) -> {
         // Setup either enables blending with the state's source and destination factors or
         // disables it. Teardown always disables blending and restores the default blend function.
         RenderStateShard.TransparencyStateShard transparency = new RenderStateShard.TransparencyStateShard("mfcl_blend", () -> {
            if (state.blend()) {
               RenderSystem.enableBlend();
               RenderSystem.blendFunc(state.sourceBlend(), state.destinationBlend());
            } else {
               RenderSystem.disableBlend();
            }
         }, () -> {
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
         });
         RenderType.CompositeState setup = RenderType.CompositeState.m_110628_()
                 .m_173292_(f_173066_)
                 .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                 .m_110685_(transparency)
                 .m_110661_(state.cull() ? f_110158_ : f_110110_)
                 .m_110671_(f_110152_)
                 .m_110677_(f_110154_)
                 .m_110687_(new RenderStateShard.WriteMaskStateShard(true, state.depthWrite()))
                 .m_110663_(f_110113_)
                 .m_110691_(true);
         // Uses a 65536 buffer size with QUADS; the sort flag is on only for blended states.
         return RenderType.m_173215_("mfcl_legacy_tile", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 65536, false, state.blend(), setup);
      });
   }
}
