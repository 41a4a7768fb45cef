package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.bridge.LegacyBlockRendering;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;
import net.minecraftforge.client.model.pipeline.QuadBakingVertexConsumer;

/** Converted legacy block geometry carried as neutral Forge model data. */
public final class LegacyBlockModel extends BakedModelWrapper<BakedModel> {
    /**
     * Per-position quads keyed by render type. When absent from the model data, geometry() uses
     * the isolated fallback instead.
     */
    private static final ModelProperty<Map<RenderType, List<BakedQuad>>> GEOMETRY = new ModelProperty<>();
    private final ModernContentBridge bridge;
    private final String key;
    private final int metadata;
    /**
     * Baked lazily from the isolated geometry and then reused. Two threads may both bake it;
     * whichever write lands last is kept, and each caller uses a complete map.
     */
    private volatile Map<RenderType, List<BakedQuad>> fallback;

    public LegacyBlockModel(BakedModel original, ModernContentBridge bridge, String key, int metadata) {
        super(original);
        this.bridge = bridge;
        this.key = key;
        this.metadata = metadata;
    }

    @Override public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state,
                                            ModelData data) {
        try {
            // An empty isolated result stores an empty, non-null map. The block then renders
            // nothing, without capturing a world view, and geometry() never reaches the fallback.
            if (bridge.blockRendering().isolated(key, metadata).isEmpty()) {
                return data.derive().with(GEOMETRY, Map.of()).build();
            }
            var layers = bridge.blockRendering().capture(key, metadata,
                bridge.renderView(level, pos));
            return data.derive().with(GEOMETRY, bake(layers)).build();
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot render legacy block " + key + "@" + metadata
                    + " at " + pos, failure);
        }
    }

    /**
     * Per-position data wins; otherwise the isolated geometry is baked once and cached.
     */
    private Map<RenderType, List<BakedQuad>> geometry(ModelData data) {
        Map<RenderType, List<BakedQuad>> value = data.get(GEOMETRY);
        if (value != null) return value;
        value = fallback;
        if (value == null) {
            fallback = value = bake(bridge.blockRendering().isolated(key, metadata));
        }
        return value;
    }

    private Map<RenderType, List<BakedQuad>> bake(List<LegacyBlockRendering.Layer> layers) {
        // The LinkedHashMap keeps layer order for getRenderTypes and the flattened getQuads list.
        // Two layers mapping to the same render type: the later one replaces the earlier.
        LinkedHashMap<RenderType, List<BakedQuad>> result = new LinkedHashMap<>();
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.m_91087_()
            .m_91258_(InventoryMenu.f_39692_);
        for (var layer : layers) {
            ArrayList<BakedQuad> quads = new ArrayList<>();
            var consumer = new QuadBakingVertexConsumer(quads::add);
            // Colour comes only from each vertex's argb. Tint index -1 means no tint, and shading
            // and ambient occlusion stay off to match useAmbientOcclusion.
            consumer.setTintIndex(-1);
            consumer.setShade(false);
            consumer.setHasAmbientOcclusion(false);
            for (var primitive : layer.geometry()) {
                var sprite = atlas.apply(new ResourceLocation(
                    bridge.pack().worldTexture(primitive.texture())));
                consumer.setSprite(sprite);
                List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
                // Each index group shares one face, derived from its first three vertices.
                for (int[] indices : LegacyWorldRenderer.quads(primitive.mode(), vertices.size())) {
                    var a = vertices.get(indices[0]);
                    var b = vertices.get(indices[1]);
                    var c = vertices.get(indices[2]);
                    double bx = b.x() - a.x();
                    double by = b.y() - a.y();
                    double bz = b.z() - a.z();
                    double cx = c.x() - a.x();
                    double cy = c.y() - a.y();
                    double cz = c.z() - a.z();
                    // Face from the cross product (b-a)x(c-a), so winding order picks between
                    // opposite faces. a=(0,0,0), b=(1,0,0), c=(0,0,1) gives (0,-1,0), pointing
                    // down.
                    Direction face = Direction.m_122372_((float)(by * cz - bz * cy),
                        (float)(bz * cx - bx * cz), (float)(bx * cy - by * cx));
                    consumer.setDirection(face);
                    for (int index : indices) {
                        var v = vertices.get(index);
                        // Packed ARGB; 0x80FF0000 gives r=255, g=0, b=0, a=128. Using >>> keeps
                        // alpha in 0..255 rather than negative.
                        int color = v.argb();
                        consumer.m_5483_(v.x(), v.y(), v.z())
                            .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255,
                                color >>> 24)
                            .m_7421_(sprite.m_118367_(v.u() * 16F), sprite.m_118393_(v.v() * 16F))
                            .m_7120_(0, 0)
                            .m_5601_(face.m_122429_(), face.m_122430_(), face.m_122431_())
                            .m_5752_();
                    }
                }
            }
            // Pass 1 maps to one render type and every other pass to the other.
            result.put(layer.pass() == 1 ? RenderType.m_110466_() : RenderType.m_110463_(),
                List.copyOf(quads));
        }
        // Unmodifiable because the same map is shared through ModelData and the fallback field.
        return Collections.unmodifiableMap(result);
    }

    public boolean m_7541_() { return false; }
    public boolean useAmbientOcclusion(BlockState state, RenderType type) { return false; }

    @Override public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource source,
                                                       ModelData data) {
        return ChunkRenderTypeSet.of(geometry(data).keySet());
    }

    @Override public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource source,
                                              ModelData data, RenderType type) {
        // All quads are reported with no side, so per-side requests are always empty and nothing
        // is face-culled.
        if (side != null) return List.of();
        Map<RenderType, List<BakedQuad>> geometry = geometry(data);
        // A null type returns every layer concatenated in layer order.
        return type == null
            ? geometry.values().stream().flatMap(Collection::stream).toList()
            : geometry.getOrDefault(type, List.of());
    }

    /**
     * No model data here, so this path always renders the isolated fallback geometry.
     */
    @Override public List<BakedQuad> m_213637_(BlockState state, Direction side, RandomSource source) {
        return getQuads(state, side, source, ModelData.EMPTY, null);
    }
}
