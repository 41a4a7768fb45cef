/*
 * Renders legacy-pack items through Minecraft's item-renderer hook. Geometry is picked by display
 * context and stored legacy data, and a live dynamic drawing may replace it. Either the item's own
 * transforms or block-style fallback transforms are then applied. The primitives are replayed in
 * runs of equal texture and state, and any captured text is drawn last. GUI fits are cached per
 * geometry list in one map shared by both transform paths.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import github.com.gengyoubo.mfcl.bridge.LegacyContent;
import github.com.gengyoubo.mfcl.bridge.LegacyDynamicItems;
import github.com.gengyoubo.mfcl.bridge.LegacyItemLayout;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;
import github.com.gengyoubo.mfcl.bridge.LegacyWorldGraphics;
import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class LegacyItemRenderer extends BlockEntityWithoutLevelRenderer {
    private final ModernContentBridge bridge;
    private final String itemKey;
    /**
     * Keyed by list identity: only the same list object reuses a fit, an equal but distinct list
     * adds a new entry, and nothing here ever removes one.
     */
    private final Map<List<LegacyVertexStream.Primitive>, LegacyItemLayout.GuiFit> guiFits =
            new IdentityHashMap<>();

    public LegacyItemRenderer(ModernContentBridge bridge, String itemKey) {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
        this.bridge = bridge;
        this.itemKey = itemKey;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                          MultiBufferSource buffer, int light, int overlay) {
        // Without the mfcl_legacy tag the snbt part is empty, so nbtKey is built from the same
        // arguments as baseKey.
        CompoundTag legacyData = stack.m_41737_("mfcl_legacy");
        String baseKey = LegacyContent.geometryKey(itemKey, ModernContentBridge.metadata(stack), "");
        String nbtKey = LegacyContent.geometryKey(itemKey, ModernContentBridge.metadata(stack),
                legacyData == null ? "" : legacyData.m_128461_("snbt"));
        String contextKey = contextType(context);
        // Context-specific geometry is tried for the NBT key, then the base key, for example
        // "EQUIPPED|" plus the key for a third-person hand; only a non-empty hit counts as
        // original and keeps the item's own transforms.
        List<LegacyVertexStream.Primitive> primitives =
                bridge.pack().contextGeometry().get(contextKey + "|" + nbtKey);
        if (primitives == null) primitives = bridge.pack().contextGeometry().get(contextKey + "|" + baseKey);
        boolean original = primitives != null && !primitives.isEmpty();
        // Otherwise the context-free map is tried with the same two keys, and the block-style
        // transforms apply.
        if (!original) {
            primitives = bridge.pack().geometry().get(nbtKey);
            if (primitives == null) primitives = bridge.pack().geometry().get(baseKey);
        }
        if (primitives == null) primitives = List.of();
        List<LegacyWorldGraphics.Text> texts = List.of();
        // A present drawing replaces both primitives and texts and is always treated as original;
        // an empty Optional keeps the static result, and any capture failure is rethrown naming
        // the item key.
        if (bridge.services().dynamicItems().supports(itemKey, contextKey)) {
            try {
                Optional<LegacyDynamicItems.Drawing> drawing = bridge.services().dynamicItems()
                        .capture(bridge.renderSnapshot(stack), contextKey);
                if (drawing.isPresent()) {
                    primitives = drawing.get().primitives();
                    texts = drawing.get().texts();
                    // Live drawings use the original item transforms.
                    original = true;
                }
            } catch (Exception error) {
                throw new IllegalStateException("Cannot render dynamic legacy item " + itemKey, error);
            }
        }
        // Returns before the pose is touched when there is nothing to draw.
        if (primitives.isEmpty() && texts.isEmpty()) return;
        pose.m_85836_();
        try {
            pose.m_85837_(0.5, 0.5, 0.5);
            // EQUIPPED goes through handToArm, first-person left hand is mirrored by a -1 X scale,
            // and GUI is fitted from the primitives' own bounds; other contexts add nothing beyond
            // the 0.5 offset.
            if (original) {
                boolean left = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                        || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
                if (contextKey.equals("EQUIPPED")) {
                    LegacyItemTransformBridge.handToArm(pose, left);
                } else if (contextKey.equals("EQUIPPED_FIRST_PERSON") && left) {
                    pose.m_85841_(-1.0F, 1.0F, 1.0F);
                } else if (context == ItemDisplayContext.GUI && !primitives.isEmpty()) {
                    LegacyItemLayout.GuiFit fit = guiFits.computeIfAbsent(primitives,
                            source -> LegacyItemLayout.fit(LegacyItemLayout.bounds(
                                    source, LegacyVertexStream.identity())));
                    pose.m_85837_(fit.x(), fit.y(), 0.0);
                    pose.m_85841_((float) fit.scale(), (float) fit.scale(), (float) fit.scale());
                }
            } else {
                blockTransform(context, pose, primitives);
            }
            replay(primitives, pose, buffer, light, overlay);
            // The 16 doubles are narrowed to floats and read column-major by JOML, then multiplied
            // on the right of the pose matrix, so the text matrix applies first and the item pose
            // second.
            for (var text : texts) {
                float[] m = new float[16];
                for (int i = 0; i < 16; i++) m[i] = (float) text.matrix()[i];
                Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_()).mul(new Matrix4f().set(m));
                Minecraft.m_91087_().f_91062_.m_271703_(text.text(), text.x(), text.y(),
                        text.color(), text.shadow(), matrix, buffer, Font.DisplayMode.NORMAL, 0, 15728880);
            }
        } finally {
            pose.m_85849_();
        }
    }

    /**
     * Groups adjacent primitives with equal texture and state into runs, one render type each;
     * textures A, A, B, A give runs [0,2), [2,3) and [3,4), which keeps draw order.
     */
    private void replay(List<LegacyVertexStream.Primitive> primitives, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        Minecraft minecraft = Minecraft.m_91087_();
        Function<ResourceLocation, TextureAtlasSprite> atlas =
                minecraft.m_91258_(TextureAtlas.f_118259_);
        for (int first = 0; first < primitives.size();) {
            LegacyVertexStream.Primitive primitive = primitives.get(first);
            int last = first + 1;
            while (last < primitives.size()
                    && primitives.get(last).texture().equals(primitive.texture())
                    && primitives.get(last).state().equals(primitive.state())) last++;
            List<LegacyVertexStream.Primitive> group = primitives.subList(first, last);
            ResourceLocation texture = new ResourceLocation(primitive.texture());
            // Paths containing textures/ are bound directly; other names are sprite names resolved
            // in the block atlas.
            boolean standalone = primitive.texture().contains("textures/");
            // The skin placeholder becomes the local player's skin, or the default when f_91074_
            // is null, and each V is halved (0.8 becomes 0.4) in rebuilt copies, so the pack's
            // lists stay unmodified.
            if (primitive.texture().equals("mfcl:textures/bridge/player_skin.png")) {
                texture = minecraft.f_91074_ == null
                        ? DefaultPlayerSkin.m_118626_()
                        : minecraft.f_91074_.m_108560_();
                group = group.stream().map(source -> new LegacyVertexStream.Primitive(
                        source.mode(), source.texture(),
                        source.vertices().stream().map(v -> new LegacyVertexStream.Vertex(
                                v.x(), v.y(), v.z(), v.u(), v.v() * 0.5F,
                                v.nx(), v.ny(), v.nz(), v.argb())).toList(),
                        source.state())).toList();
            }
            RenderType type = LegacyRenderTypes.get(standalone
                    ? texture : TextureAtlas.f_118259_, primitive.state());
            // Runs blending with destination factor GL_ONE take 15728880, the value also used for
            // text, instead of the caller's light.
            int primitiveLight = primitive.state().blend()
                    && primitive.state().destinationBlend() == GL11.GL_ONE ? 15728880 : light;
            if (standalone) {
                LegacyWorldRenderer.replayStandalone(pose, buffers.m_6299_(type),
                        group, primitiveLight, overlay);
            } else {
                LegacyWorldRenderer.replay(pose, buffers.m_6299_(type), atlas.apply(texture),
                        group, primitiveLight, overlay);
            }
            if (buffers instanceof MultiBufferSource.BufferSource buffer) {
                buffer.m_109912_(type);
            }
            first = last;
        }
    }

    /**
     * Legacy context names used as key prefixes and dynamic-item contexts; GUI, NONE and any other
     * unlisted context map to INVENTORY.
     */
    static String contextType(ItemDisplayContext context) {
        return switch (context) {
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> "EQUIPPED_FIRST_PERSON";
            case THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> "EQUIPPED";
            case GROUND, HEAD, FIXED -> "ENTITY";
            default -> "INVENTORY";
        };
    }

    /**
     * Fallback transforms for context-free geometry: all four hand contexts share one setup,
     * GROUND scales to 0.25, and GUI uses fitGui. That fit lands in the same guiFits map, so
     * whichever path meets a list first decides its fit.
     */
    private void blockTransform(ItemDisplayContext context, PoseStack pose,
                                List<LegacyVertexStream.Primitive> geometry) {
        switch (context) {
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND,
                 THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(45.0F));
                pose.m_85837_(0.0, 0.125, 0.0);
                pose.m_85841_(0.375F, 0.375F, 0.375F);
            }
            case GROUND -> {
                pose.m_85837_(0.0, 0.1875, 0.0);
                pose.m_85841_(0.25F, 0.25F, 0.25F);
            }
            case GUI -> {
                LegacyItemLayout.GuiFit fit = guiFits.computeIfAbsent(
                        geometry, LegacyItemLayout::fitGui);
                pose.m_85837_(fit.x(), fit.y(), 0.0);
                pose.m_85841_((float) fit.scale(), (float) fit.scale(),
                        (float) fit.scale());
                pose.m_252781_(Axis.f_252529_.m_252977_(30.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(225.0F));
                pose.m_85841_(0.625F, 0.625F, 0.625F);
            }
            default -> pose.m_85841_(0.5F, 0.5F, 0.5F);
        }
    }
}
