/*
 * Runs a one-time pixel check on the title screen that JEI item rendering leaves a tooltip drawn
 * afterwards fully visible. install hooks render into Forge's post-render event. The first
 * qualifying frame captures a reference image of the tooltip alone. It then redraws the tooltip
 * above seven Thaumcraft ore stacks drawn by JEI's ItemStackRenderer, once stack by stack and once
 * as a batch, and compare checks the tooltip area. The result is written as JSON under logs/mfcl
 * and logged, whether the check passed or failed.
 */
package github.com.gengyoubo.mfcl.client;

import com.google.gson.GsonBuilder;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import github.com.gengyoubo.mfcl.content.ModernContentBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.opengl.GL11;

/**
 * Real title-screen context for JEI ingredient-to-tooltip ordering.
 */
final class TooltipHostSmokeProbe {
    private final ModernContentBridge content;
    /**
     * Set before any work in render, so the probe runs at most once, even when that run fails.
     */
    private boolean complete;

    private TooltipHostSmokeProbe(ModernContentBridge content) {
        this.content = content;
    }

    static void install(ModernContentBridge content) {
        TooltipHostSmokeProbe probe = new TooltipHostSmokeProbe(content);
        MinecraftForge.EVENT_BUS.addListener((ScreenEvent.Render.Post event) -> probe.render(event));
    }

    private void render(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // Skips frames once done, on any screen other than TitleScreen, and while mc.m_91265_()
        // returns non-null.
        if (complete || !(event.getScreen() instanceof TitleScreen) || mc.m_91265_() != null) return;
        complete = true;
        LinkedHashMap<String, Object> proof = new LinkedHashMap<>();
        try {
            // A resource lookup through the legacy item loader; finding NEI's config class means
            // NEI is present, which fails the run.
            if (content.services().items().loader().getResource("codechicken/nei/NEIClientConfig.class") != null) {
                throw new IllegalStateException("JEI acceptance must run without NEI");
            }
            Object renderer = Class.forName("mezz.jei.library.render.ItemStackRenderer").getConstructor().newInstance();
            Method single = renderer.getClass().getMethod("render", GuiGraphics.class, ItemStack.class, int.class, int.class);
            Method batch = renderer.getClass().getMethod("renderBatch", GuiGraphics.class, List.class);
            Constructor<?> element = Class.forName("mezz.jei.api.ingredients.rendering.BatchRenderElement")
                    .getConstructor(Object.class, int.class, int.class);
            ArrayList<ItemStack> items = new ArrayList<>();
            // Metadata 0 through 6 gives seven stacks; an empty stack for any of them fails the
            // run.
            for (int metadata = 0; metadata < 7; metadata++) {
                ItemStack stack = content.stack("Thaumcraft:blockCustomOre", metadata, 1, "");
                if (stack.m_41619_()) throw new IllegalStateException("Thaumcraft ore fixture missing");
                items.add(stack);
            }
            GuiGraphics graphics = event.getGuiGraphics();
            String label = "Tooltip overlap";
            List<Component> lines = List.of(Component.m_237113_(label));
            // Reference pass: the tooltip alone over the flat background, at the same position
            // used in both later passes.
            clear(graphics);
            graphics.m_280666_(mc.f_91062_, lines, 50, 58);
            graphics.m_280262_();
            try (NativeImage reference = Screenshot.m_92279_(mc.m_91385_())) {
                // The unbatched pass runs first, then the batched one; each clears the screen so
                // its capture shows only that pass's items plus the tooltip.
                for (boolean batched : new boolean[]{false, true}) {
                    clear(graphics);
                    if (batched) {
                        ArrayList<Object> elements = new ArrayList<>();
                        for (int index = 0; index < items.size(); index++) {
                            // Items sit in one row at y = 40 and x = 40 + index * 18, so the
                            // seventh lands at x = 148; the tooltip drawn next must stay on top of
                            // them.
                            elements.add(element.newInstance(items.get(index), 40 + index * 18, 40));
                        }
                        batch.invoke(renderer, graphics, elements);
                    } else {
                        for (int index = 0; index < items.size(); index++) {
                            single.invoke(renderer, graphics, items.get(index), 40 + index * 18, 40);
                        }
                    }
                    graphics.m_280666_(mc.f_91062_, lines, 50, 58);
                    graphics.m_280262_();
                    try (NativeImage actual = Screenshot.m_92279_(mc.m_91385_())) {
                        // Checks a box starting at (62, 46), as wide as the label's font width and
                        // 8 units tall, against the reference capture.
                        int checked = compare(reference, actual, graphics, 62, 46, mc.f_91062_.m_92895_(label), 8);
                        proof.put(batched ? "batchTooltipPixels" : "singleTooltipPixels", checked);
                        Path screenshot = mc.f_91069_.toPath().resolve("screenshots/jei-tooltip-"
                                + (batched ? "batch" : "single") + ".png");
                        Files.createDirectories(screenshot.getParent());
                        actual.m_85066_(screenshot);
                    }
                }
            }
            proof.put("neiAbsent", true);
            proof.put("status", "PASS");
        } catch (Throwable failure) {
            proof.put("status", "FAIL");
            proof.put("failure", failure.toString());
            LogUtils.getLogger().error("MFCL_JEI_TOOLTIP_SMOKE_FAIL", failure);
        }
        try {
            Path report = mc.f_91069_.toPath().resolve("logs/mfcl/jei-tooltip-smoke.json");
            Files.createDirectories(report.getParent());
            // The report is written even after FAIL; an I/O failure here is rethrown unchecked
            // rather than recorded.
            Files.writeString(report, new GsonBuilder().setPrettyPrinting().create().toJson(proof));
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
        LogUtils.getLogger().info("MFCL_JEI_TOOLTIP_SMOKE_RESULT: {}", proof);
        mc.m_91395_();
    }

    /**
     * Flushes pending drawing, clears depth, fills the whole area with opaque dark grey 0xFF404040
     * and flushes again, so every pass starts from the same background.
     */
    private static void clear(GuiGraphics graphics) {
        graphics.m_280262_();
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
        graphics.m_280509_(0, 0, graphics.m_280182_(), graphics.m_280206_(), 0xFF404040);
        graphics.m_280262_();
    }

    private static int compare(NativeImage expected, NativeImage actual, GuiGraphics graphics,
                               int x, int y, int width, int height) {
        // Scales GUI units to image pixels: with an image 1708 wide and a GUI width of 854, sx =
        // 2, so x = 62 maps to pixel 124.
        double sx = (double) actual.m_84982_() / graphics.m_280182_();
        double sy = (double) actual.m_85084_() / graphics.m_280206_();
        int count = 0;
        int white = 0;
        for (int py = (int) (y * sy); py < (int) ((y + height) * sy); py++) {
            for (int px = (int) (x * sx); px < (int) ((x + width) * sx); px++) {
                int expectedPixel = expected.m_84985_(px, py);
                int actualPixel = actual.m_84985_(px, py);
                count++;
                // Counts reference pixels whose low three bytes all exceed 220 as light glyph
                // pixels; if there are none, the region held no text and the check would prove
                // nothing.
                if ((expectedPixel & 0xFF) > 220 && ((expectedPixel >> 8) & 0xFF) > 220
                        && ((expectedPixel >> 16) & 0xFF) > 220) white++;
                // Only the three low bytes are compared and the top byte is ignored; a difference
                // above 22 in any of them means the items changed the tooltip area.
                for (int shift : new int[]{0, 8, 16}) {
                    if (Math.abs(((expectedPixel >> shift) & 0xFF) - ((actualPixel >> shift) & 0xFF)) > 22) {
                        throw new IllegalStateException("JEI ingredient occluded tooltip at " + px + "," + py);
                    }
                }
            }
        }
        if (white == 0) throw new IllegalStateException("Tooltip reference has no glyph pixels");
        return count;
    }
}
