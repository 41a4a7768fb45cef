/*
 * Replays recorded legacy 2D commands through GuiGraphics. draw dispatches on each command's
 * record type and keeps a depthTest flag, changed only by DepthTest commands. That flag chooses
 * the rect render type, the text display mode and the texture depth state. Text, texture and item
 * commands push the pose, translate and scale it, draw at 0,0 and pop in finally. Mesh commands go
 * to mesh, which uploads each primitive as its own quad buffer. Textures are read from the legacy
 * loader's resources, registered as DynamicTextures and cached by key, and missing icons are
 * warned about once per key.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;
import github.com.gengyoubo.mfcl.bridge.LegacyGuiGraphics;
import github.com.gengyoubo.mfcl.bridge.LegacyServices;
import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/** Replays recorded original 2D commands through modern GuiGraphics. */
final class LegacyGuiRenderer {
    /**
     * Pixel size of the loaded image; legacyIcon needs it to scale the blit's UVs.
     */
    private record Texture(ResourceLocation id, int width, int height) {}

    private final LegacyServices services;
    /**
     * Keyed by the namespace:path string; entries are never removed, so each key is read and
     * registered once for the life of this renderer.
     */
    private final Map<String, Texture> textures = new HashMap<>();
    /**
     * Holds key@metadata strings already warned about; add returning false suppresses repeat
     * warnings.
     */
    private final Set<String> missingIcons = new HashSet<>();

    LegacyGuiRenderer(LegacyServices services) {
        this.services = services;
    }

    void draw(GuiGraphics graphics, List<LegacyGuiGraphics.Command> commands)
            throws Exception {
        Minecraft mc = Minecraft.m_91087_();
        // Starts true on every draw call, so a DepthTest command never carries over to the next
        // list.
        boolean depthTest = true;
        graphics.m_280262_();
        try { for (var command : commands) {
            if (command instanceof LegacyGuiGraphics.DepthTest state) {
                graphics.m_280262_();
                depthTest = state.enabled();
            } else if (command instanceof LegacyGuiGraphics.Rect r) {
                // Corners are normalised, so x1=10 and x2=2 give the same rect spanning 2 to 10.
                int x1 = Math.min(r.x1(), r.x2());
                int x2 = Math.max(r.x1(), r.x2());
                int y1 = Math.min(r.y1(), r.y2());
                int y2 = Math.max(r.y1(), r.y2());
                graphics.m_285978_(
                    depthTest ? RenderType.m_285907_() : RenderType.m_286086_(),
                    x1, y1, x2, y2, r.top(), r.bottom(), 0);
            } else if (command instanceof LegacyGuiGraphics.Text t) {
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(t.x(), t.y(), 0F);
                graphics.m_280168_().m_85841_((float)t.sx(), (float)t.sy(), 1F);
                try {
                    if (depthTest) {
                        graphics.m_280056_(mc.f_91062_, t.text(), 0, 0, t.color(), t.shadow());
                    } else {
                    // With depth test off, text is drawn straight through the font with
                    // SEE_THROUGH mode, using the current pose matrix and the graphics' buffer
                    // source.
                    mc.f_91062_.m_272078_(
                        t.text(), 0F, 0F, t.color(), t.shadow(),
                        graphics.m_280168_().m_85850_().m_252922_(),
                        graphics.m_280091_(), Font.DisplayMode.SEE_THROUGH, 0,
                        15728880, mc.f_91062_.m_92718_());
                    }
                } finally { graphics.m_280168_().m_85849_(); }
            } else if (command instanceof LegacyGuiGraphics.Texture tex) {
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(tex.x(), tex.y(), 0F);
                graphics.m_280168_().m_85841_((float)tex.sx(), (float)tex.sy(), 1F);
                try { graphics.m_280262_();
                    // The depth state is set explicitly for the blit and always re-enabled in
                    // finally.
                    if (depthTest) RenderSystem.enableDepthTest();
                    else RenderSystem.disableDepthTest();
                    // The last two arguments give a 256 by 256 texture size whatever the image's
                    // real size, so u, v, width and height are in that space.
                    graphics.m_280163_(texture(tex.resource()).id(), 0, 0,
                        tex.u(), tex.v(), tex.width(), tex.height(), 256, 256);
                } finally { graphics.m_280168_().m_85849_();
                    RenderSystem.enableDepthTest(); }
            } else if (command instanceof LegacyGuiGraphics.Item i) {
                // An empty result means the legacy stack has no modern stack to render.
                ItemStack stack = ModernItemMapping.renderStack(
                    services.items().snapshot(i.stack()));
                graphics.m_280168_().m_85836_();
                graphics.m_280168_().m_252880_(i.x(), i.y(), 0F);
                graphics.m_280168_().m_85841_((float)i.sx(), (float)i.sy(), 1F);
                try {
                    if (stack.m_41619_()) {
                        // The fallback Item sits at 0,0 with scale 1 because the pose is already
                        // translated and scaled; an empty overlay command draws nothing.
                        if (!i.overlay()) legacyIcon(graphics, new LegacyGuiGraphics.Item(
                            i.stack(), 0, 0, false, i.label(), 1D, 1D));
                    } else if (i.overlay()) {
                        graphics.m_280302_(mc.f_91062_, stack, 0, 0, i.label());
                    } else {
                        graphics.m_280480_(stack, 0, 0);
                    }
                } finally { graphics.m_280168_().m_85849_(); }
            } else if (command instanceof LegacyGuiGraphics.Mesh mesh) {
                mesh(graphics, mesh.primitives());
            }
            // While depth test is off, the graphics call made before the loop is repeated after
            // every command.
            if (!depthTest) graphics.m_280262_();
        } } finally {
            // Runs even if a command throws, so depth test is always re-enabled on exit.
            graphics.m_280262_();
            RenderSystem.enableDepthTest();
        }
    }

    private void mesh(GuiGraphics graphics, List<LegacyVertexStream.Primitive> primitives)
            throws Exception {
        graphics.m_280262_();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        try {
            RenderSystem.disableDepthTest();
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            for (var primitive : primitives) {
                List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
                if (vertices.isEmpty()) continue;
                // Modes up to GL_LINE_STRIP take the line path below; only other modes with a
                // non-empty texture key are drawn textured.
                boolean textured = primitive.mode() > GL11.GL_LINE_STRIP && !primitive.texture().isEmpty();
                RenderSystem.blendFunc(primitive.state().sourceBlend(),
                    primitive.state().destinationBlend());
                if (textured) {
                    RenderSystem.setShader(GameRenderer::m_172820_);
                    RenderSystem.setShaderTexture(0, texture(primitive.texture()).id());
                } else RenderSystem.setShader(GameRenderer::m_172811_);
                // Each primitive starts its own QUADS buffer and is uploaded at the end of its
                // iteration, so blend function and shader can differ per primitive.
                buffer.m_166779_(VertexFormat.Mode.QUADS,
                    textured ? DefaultVertexFormat.f_85819_
                        : DefaultVertexFormat.f_85815_);
                if (primitive.mode() <= GL11.GL_LINE_STRIP) {
                    // Line primitives become 3-unit-wide quads along each edge.
                    int edges = primitive.mode() == GL11.GL_LINES ? vertices.size() / 2
                        : primitive.mode() == GL11.GL_LINE_LOOP ? vertices.size()
                        : vertices.size() - 1;
                    for (int edge = 0; edge < edges; ++edge) {
                        var a = vertices.get(primitive.mode() == GL11.GL_LINES ? edge * 2 : edge);
                        var b = vertices.get(primitive.mode() == GL11.GL_LINES ? edge * 2 + 1
                            : (edge + 1) % vertices.size());
                        double dx = b.x() - a.x();
                        double dy = b.y() - a.y();
                        double length = Math.hypot(dx, dy);
                        // Skipping zero-length edges avoids dividing by zero when normalising.
                        if (length == 0D) continue;
                        // Offset is the edge's unit normal times 1.5; for a=(0,0), b=(4,0) it is
                        // (0,1.5), giving corners (0,1.5), (4,1.5), (4,-1.5), (0,-1.5).
                        double ox = -dy / length * 1.5D;
                        double oy = dx / length * 1.5D;
                        vertex(buffer, matrix, a, a.x() + ox, a.y() + oy, false);
                        vertex(buffer, matrix, b, b.x() + ox, b.y() + oy, false);
                        vertex(buffer, matrix, b, b.x() - ox, b.y() - oy, false);
                        vertex(buffer, matrix, a, a.x() - ox, a.y() - oy, false);
                    }
                } else {
                    // Each index group from LegacyWorldRenderer.quads is emitted in order as one
                    // quad's vertices.
                    for (int[] quad : LegacyWorldRenderer.quads(primitive.mode(), vertices.size())) {
                        for (int index : quad) {
                            var v = vertices.get(index);
                            vertex(buffer, matrix, v, v.x(), v.y(), textured);
                        }
                    }
                }
                BufferUploader.m_231202_(buffer.m_231175_());
            }
        } finally {
            // Restores default blending, depth test and culling even if a primitive throws.
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
        }
    }

    private void vertex(BufferBuilder buffer, Matrix4f matrix,
            LegacyVertexStream.Vertex v, double x, double y, boolean textured) {
        buffer.m_252986_(matrix, (float)x, (float)y, 0F);
        if (textured) buffer.m_7421_(v.u(), v.v());
        // Channels are unpacked from ARGB, so 0x80FF0000 gives r 255, g 0, b 0, a 128; >>> keeps
        // alpha unsigned.
        buffer.m_6122_(v.argb() >> 16 & 255, v.argb() >> 8 & 255,
            v.argb() & 255, v.argb() >>> 24).m_5752_();
    }

    private void legacyIcon(GuiGraphics graphics, LegacyGuiGraphics.Item item)
            throws Exception {
        // The icon name is fetched by reflection and parsed; the blocks directory is tried before
        // items, and the first existing file wins.
        Object icon = item.stack().getClass().getMethod("func_77954_c").invoke(item.stack());
        if (icon != null) {
            String name = (String) services.loader()
                .loadClass("net.minecraft.util.IIcon").getMethod("func_94215_i").invoke(icon);
            ResourceLocation id = ResourceLocation.m_135820_(name);
            if (id != null) for (String directory : List.of("blocks", "items")) {
                String key = id.m_135827_() + ":textures/" + directory + "/"
                    + id.m_135815_() + ".png";
                // Existence is checked through the loader first because texture() throws on a
                // missing file.
                if (services.loader().getResource("assets/" + id.m_135827_()
                        + "/textures/" + directory + "/" + id.m_135815_() + ".png") == null) {
                    continue;
                }
                Texture texture = texture(key);
                int size = Math.min(texture.width(), texture.height());
                // Draws 16 by 16 from the top-left square of side min(width, height), so a 16x64
                // strip shows only its first 16x16 frame.
                graphics.m_280411_(texture.id(), item.x(), item.y(), 16, 16,
                    0F, 0F, size, size, texture.width(), texture.height());
                return;
            }
        }
        // Reached when there is no icon, no parseable name or no file in either directory.
        LegacyClientData.Stack snapshot = services.items().snapshot(item.stack());
        String key = snapshot.key() + "@" + snapshot.metadata();
        if (missingIcons.add(key)) LogUtils.getLogger().warn(
            "MFCL: no modern model or original 2D icon for {}", key);
    }

    private Texture texture(String key) throws Exception {
        Texture cached = textures.get(key);
        if (cached != null) return cached;
        // The key maps to a loader path, so "minecraft:textures/blocks/stone.png" reads
        // assets/minecraft/textures/blocks/stone.png; a missing file throws and caches nothing, so
        // it is retried next time.
        ResourceLocation old = Objects.requireNonNull(ResourceLocation.m_135820_(key));
        try (InputStream input = services.loader().getResourceAsStream(
                "assets/" + old.m_135827_() + "/" + old.m_135815_())) {
            if (input == null) {
                throw new IllegalArgumentException("Missing original GUI texture: " + key);
            }
            var image = NativeImage.m_85058_(input);
            // Each new key registers its own DynamicTexture under a location generated from the
            // "mfcl/legacy_gui" prefix.
            ResourceLocation location = Minecraft.m_91087_().m_91097_()
                .m_118490_("mfcl/legacy_gui", new DynamicTexture(image));
            Texture texture = new Texture(location,
                image.m_84982_(), image.m_85084_());
            textures.put(key, texture);
            return texture;
        }
    }
}
