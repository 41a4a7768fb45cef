/*
 * Records legacy GUI drawing as an ordered list of commands for one frame per thread instead of
 * drawing it. begin() installs a Frame in a thread-local. The static draw, matrix and input
 * methods then look that Frame up, map points through a 2D translate-and-scale matrix and append
 * Rect, Text, Texture, Item, DepthTest or Mesh commands. Before most new commands, pending world
 * geometry is flushed into a Mesh, so the list keeps the order in which things were drawn. The
 * host reads commands() and the request flags before close(), which ends the capture and requires
 * a balanced matrix stack.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.lwjgl.opengl.GL11;

/** Host-owned synchronous capture of the legacy GUI matrix and draw operations. */
public final class LegacyGuiGraphics {
    /**
     * Closed set of captured operations. Positions in Rect, Text, Texture and Item are already in
     * screen pixels, and sx/sy, where present, carry the scale that was active.
     */
    public sealed interface Command permits Rect, Text, Texture, Item, Mesh, DepthTest {}
    public record DepthTest(boolean enabled) implements Command {}
    public record Rect(int x1, int y1, int x2, int y2, int top, int bottom) implements Command {}
    public record Text(String text, int x, int y, int color, boolean shadow, double sx, double sy) implements Command {}
    public record Texture(String resource, int x, int y, int u, int v, int width,
                          int height, double sx, double sy) implements Command {}
    public record Item(Object stack, int x, int y, boolean overlay, String label, double sx, double sy) implements Command {}
    public record Mesh(List<LegacyVertexStream.Primitive> primitives) implements Command {}

    /**
     * Maps a GUI point p to (x + sx*p.x, y + sy*p.y); rotation and z are not represented.
     */
    private record Matrix(double x, double y, double sx, double sy) {}
    /**
     * Saved depth-test flag, plus whether popping it should restore that flag.
     */
    private record DepthAttribute(boolean enabled, boolean restore) {}
    /**
     * Holds at most one Frame per thread, because begin() refuses to nest.
     */
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();
    private LegacyGuiGraphics() {}

    public static Frame begin(int width, int height, int mouseX, int mouseY, Set<Integer> keys) {
        if (CURRENT.get() != null) throw new IllegalStateException("Nested legacy GUI capture");
        Frame frame = new Frame(width, height, mouseX, mouseY, keys);
        CURRENT.set(frame);
        return frame;
    }

    public static final class Frame implements AutoCloseable {
        /**
         * Captured at construction; check() rejects use from any other thread.
         */
        private final Thread owner = Thread.currentThread();
        private final int width;
        private final int height;
        private final int mouseX;
        private final int mouseY;
        private final Set<Integer> keys;
        private final List<Command> commands = new ArrayList<>();
        private final Deque<Matrix> matrices = new ArrayDeque<>();
        private final Deque<DepthAttribute> depthAttributes = new ArrayDeque<>();
        /**
         * Starts enabled, so a first depthTest(true) records nothing.
         */
        private boolean depthTest = true;
        private Matrix matrix = new Matrix(0, 0, 1, 1);
        private String texture;
        /**
         * Non-null only when no world-graphics frame was already active; this Frame then drains
         * that frame's primitives into Mesh commands and closes it.
         */
        private final LegacyWorldGraphics.Frame geometry =
                LegacyWorldGraphics.active() ? null : LegacyWorldGraphics.begin();
        private Object requestedScreen;
        private boolean screenRequested;
        private boolean clickSound;
        private boolean tooltip;

        private Frame(int width, int height, int mouseX, int mouseY, Set<Integer> keys) {
            this.width = width;
            this.height = height;
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            // Set.copyOf copies the keys, so later changes by the caller do not alter what key()
            // or button() report.
            this.keys = Set.copyOf(keys);
        }

        /**
         * Moves whatever primitives the owned geometry frame returns into one Mesh command; an
         * empty batch adds nothing.
         */
        private void flushGeometry() {
            if (geometry == null) return;
            List<LegacyVertexStream.Primitive> mesh = geometry.takePrimitives();
            if (!mesh.isEmpty()) commands.add(new Mesh(mesh));
        }

        /**
         * Flushes first, so geometry drawn after the last other command is included. It must be
         * called before close(), after which check() fails. It returns an unmodifiable copy.
         */
        public List<Command> commands() { check(); flushGeometry(); return List.copyOf(commands); }
        public Object requestedScreen() { check(); return requestedScreen; }
        public boolean hasScreenRequest() { check(); return screenRequested; }
        public boolean hasClickSound() { check(); return clickSound; }
        public boolean hasTooltip() { check(); return tooltip; }
        private void check() {
            // Fails after close(), since close() clears CURRENT, and on any thread other than the
            // one that called begin().
            if (Thread.currentThread() != owner || CURRENT.get() != this) {
                throw new IllegalStateException("Expired or foreign GUI capture");
            }
        }

        @Override
        public void close() {
            check();
            // CURRENT is cleared before the geometry close and the balance test, so the thread can
            // begin a new capture even if those throw.
            CURRENT.remove();
            try {
                if (geometry != null) geometry.close();
            } finally {
                // Runs in finally, so an unbalanced push/pop stack is reported even when closing
                // the geometry frame failed.
                if (!matrices.isEmpty()) throw new IllegalStateException("Unbalanced legacy GUI matrix stack");
            }
        }

        /**
         * Example: after translate(5,0,0) then scale(2,2,1), x(3) = round(5 + 2*3) = 11.
         */
        private int x(double value) { return (int) Math.round(matrix.x + matrix.sx * value); }
        private int y(double value) { return (int) Math.round(matrix.y + matrix.sy * value); }
    }

    /**
     * Throws NullPointerException with this message when no capture is active. The methods that
     * call CURRENT.get() directly do nothing outside a capture instead.
     */
    private static Frame frame() { return Objects.requireNonNull(CURRENT.get(), "Legacy GUI operation outside a host frame"); }
    public static boolean capturing() { return CURRENT.get() != null; }

    public static void depthTest(boolean enabled) {
        Frame f = CURRENT.get();
        // Ignored outside a capture and when the state is unchanged, so repeated calls add no
        // commands.
        if (f == null || f.depthTest == enabled) return;
        // Geometry drawn under the old state is emitted before the DepthTest command.
        f.flushGeometry();
        f.commands.add(new DepthTest(enabled));
        f.depthTest = enabled;
    }

    public static void pushDepthAttributes(int mask) {
        Frame f = CURRENT.get();
        // Saves the current depth-test flag; restore is set when mask has any bit of 0x2100.
        if (f != null) f.depthAttributes.push(new DepthAttribute(f.depthTest, (mask & 0x2100) != 0));
    }
    public static void popDepthAttributes() {
        Frame f = CURRENT.get();
        if (f == null) return;
        // Pops the most recent save; with none pending, ArrayDeque.pop throws
        // NoSuchElementException.
        DepthAttribute saved = f.depthAttributes.pop();
        // Goes through depthTest, so a restore that changes the state is recorded as a command.
        if (saved.restore()) depthTest(saved.enabled());
    }

    /**
     * Only notes that a non-empty tooltip was asked for; the lines themselves are not recorded.
     */
    public static void tooltip(List<?> lines) { if (!lines.isEmpty()) frame().tooltip = true; }
    public static void rect(int x1, int y1, int x2, int y2, int color) { gradient(x1, y1, x2, y2, color, color); }
    public static void gradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        Frame f = frame();
        f.flushGeometry();
        // Both corners are transformed; the two colors are passed through as given.
        f.commands.add(new Rect(f.x(x1), f.y(y1), f.x(x2), f.y(y2), top, bottom));
    }

    public static void bind(Object resource) {
        if (resource == null) return;
        Frame f = CURRENT.get();
        // The toString() name is kept for later texture() calls. It is also handed to
        // LegacyWorldGraphics whether or not a GUI capture is active.
        if (f != null) f.texture = resource.toString();
        LegacyWorldGraphics.texture(resource.toString());
    }

    public static void texture(int x, int y, int u, int v, int width, int height) {
        Frame f = frame();
        f.flushGeometry();
        // Fails when nothing was bound in this frame. Only x and y are transformed; u, v, width
        // and height stay as given, and the scale travels as sx/sy.
        f.commands.add(new Texture(Objects.requireNonNull(f.texture, "Unbound legacy texture"),
                                   f.x(x), f.y(y), u, v, width, height, f.matrix.sx, f.matrix.sy));
    }

    public static int text(String value, int x, int y, int color, boolean shadow) {
        Frame f = frame();
        f.flushGeometry();
        // A null string records nothing but still flushes geometry.
        if (value != null) f.commands.add(new Text(value, f.x(x), f.y(y), color, shadow, f.matrix.sx, f.matrix.sy));
        // The advance assumes 6 untransformed units per character: "abc" at x=10 returns 28.
        return x + (value == null ? 0 : value.length() * 6);
    }

    public static int fontText(Object font, String value, int x, int y,
                               int color, boolean shadow) throws Exception {
        // Inside a capture the text becomes a Text command; otherwise it is drawn through
        // LegacyWorldGraphics.
        if (capturing()) text(value, x, y, color, shadow);
        else LegacyWorldGraphics.text(value, x, y, color, shadow);
        // Unlike text(), the advance comes from the font's func_78256_a, called reflectively, and
        // its failures propagate. A null value returns x unchanged.
        return x + (value == null ? 0
                : (Integer) font.getClass().getMethod("func_78256_a", String.class).invoke(font, value));
    }

    public static void item(Object stack, int x, int y, boolean overlay, String count) {
        Frame f = frame();
        f.flushGeometry();
        // Null stacks are skipped; the count string is stored as the label.
        if (stack != null) f.commands.add(new Item(stack, f.x(x), f.y(y), overlay, count, f.matrix.sx, f.matrix.sy));
    }

    /**
     * Matrix is an immutable record, so pushing the reference saves the current state.
     */
    public static void push() { Frame f = frame(); f.matrices.push(f.matrix); }
    /**
     * Flushes first, so geometry gathered so far is emitted before the reset.
     */
    public static void loadIdentity() { Frame f = frame(); f.flushGeometry(); f.matrix = new Matrix(0, 0, 1, 1); }
    public static void pixelProjection(double left, double right, double bottom, double top) {
        Frame f = frame();
        // Accepts only the projection that already matches the frame (left 0, top 0, right width,
        // bottom height), using exact comparisons. Anything else throws; nothing is stored.
        if (left != 0 || top != 0 || right != f.width || bottom != f.height) {
            throw new UnsupportedOperationException("Legacy GUI projection is not in host pixel coordinates");
        }
    }
    /**
     * Throws NoSuchElementException when there are more pops than pushes.
     */
    public static void pop() { Frame f = frame(); f.matrix = f.matrices.pop(); }
    public static void translate(double x, double y, double z) {
        Frame f = frame(); Matrix m = f.matrix;
        // The offset is scaled by the current scale: after scale(2,2,1), translate(4,0,0) moves
        // the origin 8 pixels.
        f.matrix = new Matrix(m.x + x * m.sx, m.y + y * m.sy, m.sx, m.sy);
    }
    public static void scale(double x, double y, double z) {
        Frame f = frame(); Matrix m = f.matrix;
        // Scales compose by multiplication; z is ignored.
        f.matrix = new Matrix(m.x, m.y, m.sx * x, m.sy * y);
    }
    /** A turn about x or y, or a half turn about z, scales the screen's axes as it shows them; one mixing them is not kept. */
    public static void rotate(double angle, double x, double y, double z) {
        Frame f = frame(); Matrix m = f.matrix;
        // Builds the rotation on an identity matrix. Only r[0] and r[5] are kept, as axis scales,
        // and only when r[1] and r[4] are near zero; otherwise the matrix stays as it was.
        double[] r = LegacyVertexStream.identity();
        LegacyVertexStream.rotate(r, angle, x, y, z);
        if (Math.abs(r[1]) < 1e-9 && Math.abs(r[4]) < 1e-9) f.matrix = new Matrix(m.x, m.y, m.sx * r[0], m.sy * r[5]);
    }
    public static int integer(int value) {
        // Counts the current matrix as well as the saved ones, so a frame with nothing pushed
        // reports 1.
        if (value == GL11.GL_MODELVIEW_STACK_DEPTH) return frame().matrices.size() + 1;
        // Reports no stencil bits; any other query throws.
        if (value == GL11.GL_STENCIL_BITS) return 0;
        throw new UnsupportedOperationException("Unsupported legacy GL integer query: " + value);
    }
    /**
     * Returns false outside a capture rather than throwing.
     */
    public static boolean key(int key) { return CURRENT.get() != null && frame().keys.contains(key); }
    public static boolean button(int button) {
        // Buttons share the key set, offset by 1000: button 0 is looked up as 1000.
        return CURRENT.get() != null && frame().keys.contains(1000 + button);
    }
    public static void showScreen(Object screen) {
        // Only the last request in a frame is kept. screenRequested stays true even for a null
        // screen, so hasScreenRequest tells a null request from none.
        Frame f = frame(); f.requestedScreen = screen; f.screenRequested = true;
    }
    public static void clickSound() { frame().clickSound = true; }

    public static void sound(Object value) {
        try {
            // Reads the sound id through func_147650_b. Only one id is mapped, to clickSound();
            // any other throws.
            String id = value.getClass().getMethod("func_147650_b").invoke(value).toString();
            if (!id.equals("minecraft:gui.button.press")) {
                throw new UnsupportedOperationException("Unmapped legacy GUI sound: " + id);
            }
            clickSound();
        } catch (ReflectiveOperationException failure) {
            throw new IllegalArgumentException("Invalid legacy GUI sound", failure);
        }
    }

    public static int mouseX() { return frame().mouseX; }
    /**
     * Flips the vertical axis: with height 240, mouseY 0 gives 239 and 239 gives 0.
     */
    public static int mouseY() { Frame f = frame(); return f.height - f.mouseY - 1; }
    public static void unsupported(String name) {
        throw new UnsupportedOperationException("Legacy rendering backend does not support " + name);
    }
}
