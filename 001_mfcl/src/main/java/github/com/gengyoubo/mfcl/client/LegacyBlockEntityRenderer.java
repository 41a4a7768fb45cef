/*
 * Renders placed legacy block entities by letting the legacy tile renderer draw into a captured
 * vertex stream, then replaying those primitives through modern buffers. m_6922_ filters out tiles
 * it cannot draw, updates the legacy view from the camera, captures primitives offset relative to
 * the camera and hands them to render. A failure puts the tile on a five-second back-off, kept in
 * a weak map so entries disappear once a tile is no longer reachable.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.content.LegacyBlockEntity;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL11;

/** Captures legacy tile renderer output and replays it as modern vertices. */
public final class LegacyBlockEntityRenderer implements BlockEntityRenderer<LegacyBlockEntity> {
    private final ModernContentBridge bridge;
    /**
     * nanoTime deadline before which a failed tile is skipped; a missing entry reads as 0, so the
     * tile is always tried.
     */
    private final Map<LegacyBlockEntity, Long> retryAfter = new WeakHashMap<>();

    public LegacyBlockEntityRenderer(ModernContentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void m_6922_(LegacyBlockEntity tile, float partialTick, PoseStack pose, MultiBufferSource buffers, int combinedLight, int combinedOverlay) {
        // Skips removed tiles and tiles whose level is not the client's current level.
        if (tile.m_58901_() || tile.m_58904_() == null || tile.m_58904_() != Minecraft.m_91087_().f_91073_) return;
        BlockState host = tile.m_58900_();
        HostWorldAccess.Block block = bridge.legacyBlock(host);
        // Tiles without a legacy tile renderer are drawn by other means and never reach capture.
        if (!bridge.blockRendering().hasTileRenderer(block.legacyKey(), block.metadata())) return;
        if (System.nanoTime() < retryAfter.getOrDefault(tile, 0L)) return;
        try {
            Minecraft client = Minecraft.m_91087_();
            Camera camera = client.f_91063_.m_109153_();
            Vec3 view = camera.m_90583_();
            // The legacy view gets camera position, both rotation angles and the player's tick
            // count, or 0 with no player, before capture so the legacy renderer sees the current
            // frame.
            bridge.blockRendering().tiles().view(bridge.services().worlds().bound(tile.m_58904_()), view.f_82479_, view.f_82480_, view.f_82481_, camera.m_90590_(), camera.m_90589_(), client.f_91074_ == null ? 0 : client.f_91074_.f_19797_);
            BlockPos position = tile.m_58899_();
            List<LegacyVertexStream.Primitive> primitives = bridge.blockRendering().tiles().capture(tile.legacyOrNull(), partialTick, position.m_123341_() - view.f_82479_, position.m_123342_() - view.f_82480_, position.m_123343_() - view.f_82481_);
            render(primitives, pose, buffers, combinedLight, combinedOverlay);
            // A successful draw clears any earlier back-off for this tile.
            retryAfter.remove(tile);
        } catch (Exception | LinkageError exception) {
            // Back off this tile for a while instead of failing the whole frame.
            retryAfter.put(tile, System.nanoTime() + TimeUnit.SECONDS.toNanos(5));
            LogUtils.getLogger().error("Cannot render placed legacy tile {} at {}; retrying in 5 seconds", block, tile.m_58899_(), exception);
        }
    }

    /**
     * Walks the list in runs of consecutive primitives that share texture and state, keeping
     * capture order; textures A, A, B, A give three runs. Each run gets one render type and one
     * replay call.
     */
    public void render(List<LegacyVertexStream.Primitive> primitives, PoseStack pose, MultiBufferSource buffers, int combinedLight, int combinedOverlay) {
        Function<ResourceLocation, TextureAtlasSprite> sprites = Minecraft.m_91087_().m_91258_(InventoryMenu.f_39692_);
        for (int start = 0; start < primitives.size();) {
            LegacyVertexStream.Primitive first = primitives.get(start);
            int end = start + 1;
            while (end < primitives.size() && primitives.get(end).texture().equals(first.texture()) && primitives.get(end).state().equals(first.state())) end++;
            List<LegacyVertexStream.Primitive> group = primitives.subList(start, end);
            // Textures with "textures/" in their path are standalone files bound directly; others
            // are resolved as sprites in the block atlas.
            boolean standalone = first.texture().contains("textures/");
            ResourceLocation texture = standalone ? new ResourceLocation(bridge.pack().worldResource(first.texture())) : InventoryMenu.f_39692_;
            RenderType renderType = LegacyRenderTypes.get(texture, first.state());
            // Additive blending renders at full brightness.
            int light = first.state().blend() && first.state().destinationBlend() == GL11.GL_ONE ? 0xF000F0 : combinedLight;
            if (standalone) {
                LegacyWorldRenderer.replayStandalone(pose, buffers.m_6299_(renderType), group, light, combinedOverlay);
            } else {
                TextureAtlasSprite sprite = sprites.apply(new ResourceLocation(bridge.pack().worldTexture(first.texture())));
                LegacyWorldRenderer.replay(pose, buffers.m_6299_(renderType), sprite, group, light, combinedOverlay);
            }
            // With a BufferSource, m_109912_ is called with this run's render type before the next
            // run is queued.
            if (buffers instanceof MultiBufferSource.BufferSource source) source.m_109912_(renderType);
            start = end;
        }
    }

    @Override
    public boolean m_5932_(LegacyBlockEntity tile) {
        return true;
    }
}
