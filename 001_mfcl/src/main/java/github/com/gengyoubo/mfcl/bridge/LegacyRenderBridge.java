/*
 * Forwards legacy fixed-function matrix calls to the world capture in LegacyWorldGraphics, and
 * mirrors them into LegacyGuiGraphics when a GUI capture is running and
 * LegacyWorldGraphics.modelView() is true. The GUI side is always updated before the world side,
 * so both stacks see the same order of push, pop and transforms. Buffer clears and orthographic
 * projections are accepted only during a GUI capture and otherwise throw. Integer state queries go
 * to whichever capture is active.
 */
package github.com.gengyoubo.mfcl.bridge;

import org.lwjgl.opengl.GL11;

public final class LegacyRenderBridge {
    private LegacyRenderBridge() {
    }

    /**
     * Both stacks are pushed here, so callers must pair each push with pop under the same capture
     * and matrix-mode state, or the GUI stack is left unbalanced.
     */
    public static void push() {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.push();
        }
        LegacyWorldGraphics.push();
    }

    public static void pop() {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.pop();
        }
        LegacyWorldGraphics.pop();
    }

    public static void translate(double x, double y, double z) {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.translate(x, y, z);
        }
        LegacyWorldGraphics.translate(x, y, z);
    }

    public static void scale(double x, double y, double z) {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.scale(x, y, z);
        }
        LegacyWorldGraphics.scale(x, y, z);
    }

    public static void rotate(double angle, double x, double y, double z) {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.rotate(angle, x, y, z);
        }
        LegacyWorldGraphics.rotate(angle, x, y, z);
    }

    public static void loadIdentity() {
        if (LegacyGuiGraphics.capturing() && LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.loadIdentity();
        }
        LegacyWorldGraphics.loadIdentity();
    }

    /**
     * Only an exact depth-only mask during a GUI capture is accepted, and it is ignored. A
     * combined mask such as GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT fails the equality test and
     * throws.
     */
    public static void clear(int mask) {
        if (LegacyGuiGraphics.capturing() && mask == GL11.GL_DEPTH_BUFFER_BIT) {
            return;
        }
        throw new UnsupportedOperationException("Legacy capture cannot clear buffer mask " + mask);
    }

    public static void ortho(
            double left,
            double right,
            double bottom,
            double top,
            double near,
            double far
    ) {
        // Only left, right, bottom and top reach the GUI projection; near and far are dropped.
        if (LegacyGuiGraphics.capturing() && !LegacyWorldGraphics.modelView()) {
            LegacyGuiGraphics.pixelProjection(left, right, bottom, top);
            return;
        }
        throw new UnsupportedOperationException("Legacy ortho requires a GUI projection matrix");
    }

    /**
     * Reads from the GUI capture whenever it is active, whatever the matrix mode.
     */
    public static int integer(int pname) {
        return LegacyGuiGraphics.capturing()
                ? LegacyGuiGraphics.integer(pname)
                : LegacyWorldGraphics.integer(pname);
    }

}
