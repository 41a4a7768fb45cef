/*
 * Emulates fixed-function OpenGL state for world rendering and records the resulting geometry per
 * thread. begin() puts a Frame in a ThreadLocal. The static GL-named methods then change that
 * frame's matrices, texture generation, blend/depth/cull state, current vertex attributes and
 * client-array pointers. Vertices gathered by glBegin/glEnd or expanded by glDrawArrays go into
 * the frame's pending list, and emit turns them into Primitives. While LegacyDisplayLists is
 * compiling, emit hands that geometry over untransformed; otherwise addTransformed bakes in the
 * modelview, normal, texgen and texture-matrix transforms. replayEntries feeds recorded
 * display-list entries back through the same methods, and without an active frame most calls
 * return without effect.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** Converts classic world immediate-mode and client-array draw calls into transformed vertices. */
public final class LegacyWorldGraphics {
    /**
     * A captured string draw, together with the modelview matrix current when it was recorded. The
     * compact constructor clones the matrix so this record keeps that transform even if the
     * frame's array changes afterwards.
     */
    public record Text(String text, int x, int y, int color, boolean shadow, double[] matrix) {
        public Text { matrix = matrix.clone(); }
    }

    /**
     * Per-thread capture state, bound to the thread that created it and to the CURRENT slot. Every
     * public accessor runs check(), so the frame becomes unusable once close removes it from
     * CURRENT; meant for try-with-resources around begin().
     */
    public static final class Frame implements AutoCloseable {
        /**
         * Captured at construction; check() compares it with the calling thread.
         */
        private final Thread owner = Thread.currentThread();
        /**
         * Saved modelview matrices. Its size plus one is reported as GL_MODELVIEW_STACK_DEPTH,
         * because the current matrix counts as one level.
         */
        private final Deque<double[]> stack = new ArrayDeque<>();
        private double[] matrix = LegacyVertexStream.identity();
        /**
         * Applied to each texture coordinate in addTransformed, after texture generation and
         * before the divide by q.
         */
        private double[] textureMatrix = LegacyVertexStream.identity();
        private final Deque<double[]> textureStack = new ArrayDeque<>();
        /**
         * Only reachable through matrix mode GL_PROJECTION, which glMatrixMode accepts only while
         * LegacyGuiGraphics reports that it is capturing.
         */
        private double[] projectionMatrix = LegacyVertexStream.identity();
        private final Deque<double[]> projectionStack = new ArrayDeque<>();
        private int matrixMode = GL11.GL_MODELVIEW;
        /**
         * Per-axis enable flags for S, T, R, Q (indices 0 to 3), set by glEnable/glDisable of
         * GL_TEXTURE_GEN_S..GL_TEXTURE_GEN_Q.
         */
        private final boolean[] generated = new boolean[4];
        private final int[] generationModes = {GL11.GL_EYE_LINEAR, GL11.GL_EYE_LINEAR, GL11.GL_EYE_LINEAR, GL11.GL_EYE_LINEAR};
        /**
         * Default planes reproduce the inputs: S takes x, T takes y, R takes z, and Q is 1,
         * because the dot product adds plane[3] as the constant term.
         */
        private final double[][] planes = {
                {1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}
        };
        /**
         * Texture key attached to every emitted primitive. bindTexture sets it to "legacy:"
         * followed by the id; texture() sets any name.
         */
        private String texture = "";
        private final List<LegacyVertexStream.Primitive> primitives = new ArrayList<>();
        private final List<Text> texts = new ArrayList<>();
        /**
         * Vertices of the primitive now being built; cleared by glBegin, glEnd and the finally
         * block of glDrawArrays.
         */
        private final List<LegacyVertexStream.Vertex> pending = new ArrayList<>();
        /**
         * Negative means no primitive is open. glBegin and glDrawArrays set it to the GL mode, and
         * close() rejects a frame left with one open.
         */
        private int mode = -1;
        /**
         * Current texture coordinate, normal and ARGB colour, copied into each vertex that
         * vertex() or glDrawArrays creates. The defaults are normal (0,0,1) and opaque white.
         */
        private float u;
        private float v;
        private float nx;
        private float ny = 0;
        private float nz = 1;
        private int argb = 0xffffffff;

        // Virtual fixed-function vertex arrays.
        private Object vertexBuffer;
        /**
         * Array layout as given to the pointer calls. A stride of zero means tightly packed
         * (stride equals size in elements); other strides are in bytes and are divided by the
         * element size when read.
         */
        private int vertexSize = 3;
        private int vertexStride;
        /**
         * Buffer position captured when the pointer was set. Reads use absolute indices from here,
         * so later position changes on the buffer don't move the array.
         */
        private int vertexPosition;
        private Object texBuffer;
        private int texSize = 2;
        private int texStride;
        private int texPosition;
        private Object colorBuffer;
        private int colorSize = 4;
        private int colorStride;
        private int colorPosition;
        private boolean colorNormalized;
        private Object normalBuffer;
        private int normalStride;
        private int normalPosition;
        private boolean vertexEnabled;
        private boolean texEnabled;
        private boolean colorEnabled;
        private boolean normalEnabled;
        /**
         * Only unit 0 is tracked. Texture-coordinate pointers and enables on other units are
         * ignored.
         */
        private int clientTextureUnit = GL13.GL_TEXTURE0;
        /**
         * Immutable snapshot attached to each primitive. Every state change replaces it with a new
         * record, so the attributes stack can hold plain references.
         */
        private LegacyVertexStream.RenderState state = LegacyVertexStream.RenderState.OPAQUE;
        private final Deque<LegacyVertexStream.RenderState> attributes = new ArrayDeque<>();

        /**
         * Returns an unmodifiable copy, so later captures don't show up in the caller's list.
         */
        public List<LegacyVertexStream.Primitive> primitives() {
            check();
            return List.copyOf(primitives);
        }

        public List<Text> texts() {
            check();
            return List.copyOf(texts);
        }

        /** Removes only this thread's still-owned geometry from the active replay capture. */
        public List<LegacyVertexStream.Primitive> takePrimitives() {
            check();
            // Copies before clearing, so the returned list survives the clear and the next take
            // starts empty.
            List<LegacyVertexStream.Primitive> result = List.copyOf(primitives);
            primitives.clear();
            return result;
        }

        /**
         * Fails on a thread other than the owner, and after close or any other removal from
         * CURRENT, because CURRENT.get() then no longer returns this frame.
         */
        private void check() {
            if (Thread.currentThread() != owner || CURRENT.get() != this) {
                throw new IllegalStateException("Expired or foreign legacy world capture");
            }
        }

        @Override
        public void close() {
            // If check fails here, CURRENT is left untouched. Otherwise the finally clears the
            // slot even when an open primitive makes close throw, so the thread can begin() again.
            check();
            try {
                if (mode >= 0) {
                    throw new IllegalStateException("Unbalanced legacy world primitive");
                }
            } finally {
                CURRENT.remove();
            }
        }

        /**
         * An empty pending list yields no primitive, so glBegin followed directly by glEnd records
         * nothing.
         */
        private void emit() {
            if (pending.isEmpty()) {
                return;
            }
            LegacyVertexStream.Primitive primitive = new LegacyVertexStream.Primitive(
                    mode, texture, List.copyOf(pending), state);
            // While compiling, geometry is stored in object space with the flags computed here.
            // The last two flags are true when the colour or normal array is disabled or has no
            // pointer, meaning those values came from the current attributes rather than an array.
            if (LegacyDisplayLists.compiling()) {
                LegacyDisplayLists.geometry(primitive, true, !colorEnabled || colorBuffer == null,
                        !normalEnabled || normalBuffer == null);
            } else {
                addTransformed(primitive);
            }
        }

        /**
         * Bakes the current modelview into a copy of the primitive. Positions are transformed
         * directly. Normals are multiplied by the inverse's transpose (inv is read down its
         * columns in this column-major layout) and then renormalised, so non-uniform scale keeps
         * them perpendicular.
         */
        private void addTransformed(LegacyVertexStream.Primitive primitive) {
            var out = new ArrayList<LegacyVertexStream.Vertex>(primitive.vertices().size());
            // Inverted once per primitive rather than once per vertex.
            double[] inv = LegacyVertexStream.invert(matrix);
            for (LegacyVertexStream.Vertex vertex : primitive.vertices()) {
                double[] point = LegacyVertexStream.transform(matrix, vertex.x(), vertex.y(), vertex.z());
                double tx = inv[0] * vertex.nx() + inv[1] * vertex.ny() + inv[2] * vertex.nz();
                double ty = inv[4] * vertex.nx() + inv[5] * vertex.ny() + inv[6] * vertex.nz();
                double tz = inv[8] * vertex.nx() + inv[9] * vertex.ny() + inv[10] * vertex.nz();
                // A zero-length normal is left as zero rather than divided by zero.
                double length = Math.sqrt(tx * tx + ty * ty + tz * tz);
                if (length > 0) {
                    tx /= length;
                    ty /= length;
                    tz /= length;
                }
                // Homogeneous texture coordinate (u, v, 0, 1); enabled generation axes overwrite
                // entries below.
                double[] texcoord = {vertex.u(), vertex.v(), 0, 1};
                // Example: with S enabled in eye-linear mode and the default plane {1,0,0,0}, s
                // becomes the vertex's transformed x. Eye planes were already multiplied by the
                // inverse modelview in glTexGen, so a plain dot product with the eye-space point
                // is enough here.
                for (int axis = 0; axis < 4; axis++) {
                    if (generated[axis]) {
                        double[] plane = planes[axis];
                        // Eye-linear planes apply to the vertex in eye coordinates, object-linear ones to the vertex itself.
                        double[] at = generationModes[axis] == GL11.GL_EYE_LINEAR ? point
                                : new double[] {vertex.x(), vertex.y(), vertex.z()};
                        texcoord[axis] = plane[0] * at[0] + plane[1] * at[1] + plane[2] * at[2] + plane[3];
                    }
                }
                // Column-major multiply: element (row, column) sits at column * 4 + row.
                double[] transformedTexture = new double[4];
                for (int row = 0; row < 4; row++) {
                    for (int column = 0; column < 4; column++) {
                        transformedTexture[row] += textureMatrix[column * 4 + row] * texcoord[column];
                    }
                }
                // Projective divide by q. For example, q = 2 halves u and v. A q within 1e-8 of
                // zero is treated as 1 to avoid infinite coordinates.
                double texw = Math.abs(transformedTexture[3]) < 1.0e-8 ? 1.0 : transformedTexture[3];
                out.add(new LegacyVertexStream.Vertex(point[0], point[1], point[2],
                        (float) (transformedTexture[0] / texw), (float) (transformedTexture[1] / texw),
                        (float) tx, (float) ty, (float) tz, vertex.argb()));
            }
            // Only the vertices change; mode, texture and render state are carried over from the
            // input primitive.
            primitives.add(new LegacyVertexStream.Primitive(primitive.mode(), primitive.texture(), out,
                    primitive.state()));
        }
    }

    /**
     * One frame per thread, so captures on different threads stay separate.
     */
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();

    private LegacyWorldGraphics() {
    }

    /**
     * Refuses to start while this thread already has a frame. The caller must close the returned
     * frame, or later begin() calls on this thread keep failing.
     */
    public static Frame begin() {
        if (CURRENT.get() != null) {
            throw new IllegalStateException("Nested legacy world capture");
        }
        Frame frame = new Frame();
        CURRENT.set(frame);
        return frame;
    }

    public static boolean active() {
        return CURRENT.get() != null;
    }

    public static Frame current() {
        return CURRENT.get();
    }

    private static Frame frame() {
        return CURRENT.get();
    }

    /**
     * Unlike the GL calls, text requires an active frame and throws without one. A null string is
     * silently dropped. The Text constructor clones the matrix.
     */
    public static void text(String text, int x, int y, int color, boolean shadow) {
        Frame frame = Objects.requireNonNull(frame(), "Text outside a legacy render frame");
        frame.check();
        if (text != null) {
            frame.texts.add(new Text(text, x, y, color, shadow, frame.matrix));
        }
    }

    /**
     * Only two queries are answered. Modelview depth is 0 with no frame and 1 with no pushes.
     * Stencil bits are always reported as 0, and any other name throws.
     */
    public static int integer(int name) {
        Frame frame = frame();
        if (name == GL11.GL_MODELVIEW_STACK_DEPTH) {
            return frame == null ? 0 : frame.stack.size() + 1;
        }
        if (name == GL11.GL_STENCIL_BITS) {
            return 0;
        }
        throw new UnsupportedOperationException("Unsupported legacy world GL integer query: " + name);
    }

    /**
     * Without a frame the mode change is ignored. With one, only MODELVIEW, TEXTURE and, during
     * GUI capture, PROJECTION are accepted.
     */
    public static void glMatrixMode(int mode) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            if (mode != GL11.GL_MODELVIEW && mode != GL11.GL_TEXTURE && (mode != GL11.GL_PROJECTION || !LegacyGuiGraphics.capturing())) {
                throw new UnsupportedOperationException("Legacy matrix mode " + mode);
            }
            frame.matrixMode = mode;
        }
    }

    /**
     * Reports true when no frame is active, so callers treat the default state as modelview.
     */
    public static boolean modelView() {
        Frame frame = frame();
        return frame == null || frame.matrixMode == GL11.GL_MODELVIEW;
    }

    /**
     * Returns the live array for the current mode; translate, scale and rotate below pass it to
     * LegacyVertexStream.
     */
    private static double[] activeMatrix(Frame frame) {
        return frame.matrixMode == GL11.GL_TEXTURE ? frame.textureMatrix
                : frame.matrixMode == GL11.GL_PROJECTION ? frame.projectionMatrix : frame.matrix;
    }

    /**
     * Pushes a clone, so later edits to the current matrix don't reach the saved copy.
     */
    public static void push() {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            if (frame.matrixMode == GL11.GL_TEXTURE) {
                frame.textureStack.push(frame.textureMatrix.clone());
            } else if (frame.matrixMode == GL11.GL_PROJECTION) {
                frame.projectionStack.push(frame.projectionMatrix.clone());
            } else {
                frame.stack.push(frame.matrix.clone());
            }
        }
    }

    /**
     * ArrayDeque.pop throws NoSuchElementException when the stack for the current mode is empty,
     * so an extra pop fails rather than being ignored.
     */
    public static void pop() {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            if (frame.matrixMode == GL11.GL_TEXTURE) {
                frame.textureMatrix = frame.textureStack.pop();
            } else if (frame.matrixMode == GL11.GL_PROJECTION) {
                frame.projectionMatrix = frame.projectionStack.pop();
            } else {
                frame.matrix = frame.stack.pop();
            }
        }
    }

    public static void loadIdentity() {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            if (frame.matrixMode == GL11.GL_TEXTURE) {
                frame.textureMatrix = LegacyVertexStream.identity();
            } else if (frame.matrixMode == GL11.GL_PROJECTION) {
                frame.projectionMatrix = LegacyVertexStream.identity();
            } else {
                frame.matrix = LegacyVertexStream.identity();
            }
        }
    }

    /**
     * Affects whichever matrix the current mode selects; none of the three is touched when no
     * frame is active.
     */
    public static void translate(double x, double y, double z) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            LegacyVertexStream.translate(activeMatrix(frame), x, y, z);
        }
    }

    public static void scale(double x, double y, double z) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            LegacyVertexStream.scale(activeMatrix(frame), x, y, z);
        }
    }

    public static void rotate(double angleDegrees, double x, double y, double z) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            LegacyVertexStream.rotate(activeMatrix(frame), angleDegrees, x, y, z);
        }
    }

    /**
     * Arguments are checked before the frame lookup, so unsupported coordinates, parameters or
     * modes throw even outside a capture. GL_S..GL_Q are consecutive, so coord - GL_S indexes 0 to
     * 3.
     */
    public static void glTexGeni(int coord, int pname, int mode) {
        if (coord < GL11.GL_S || coord > GL11.GL_Q || pname != GL11.GL_TEXTURE_GEN_MODE
                || (mode != GL11.GL_EYE_LINEAR && mode != GL11.GL_OBJECT_LINEAR)) {
            throw new UnsupportedOperationException("Legacy texture generation mode");
        }
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.generationModes[coord - GL11.GL_S] = mode;
        }
    }

    /**
     * Reads four floats at absolute indices starting from the buffer's position, without moving
     * the position. Only object and eye planes for S..Q are accepted.
     */
    public static void glTexGen(int coord, int pname, FloatBuffer values) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (coord < GL11.GL_S || coord > GL11.GL_Q || (pname != GL11.GL_OBJECT_PLANE && pname != GL11.GL_EYE_PLANE)) {
            throw new UnsupportedOperationException("Legacy texture generation plane");
        }
        double[] plane = new double[4];
        for (int i = 0; i < 4; i++) {
            plane[i] = values.get(values.position() + i);
        }
        // GL's rule for eye planes is plane × inverse(modelview at specification time). This
        // always uses the modelview matrix, whatever the current matrix mode, and stores the
        // result so later modelview changes don't affect it.
        if (pname == GL11.GL_EYE_PLANE) {
            double[] inverse = LegacyVertexStream.invert(frame.matrix);
            double[] transformed = new double[4];
            for (int row = 0; row < 4; row++) {
                for (int column = 0; column < 4; column++) {
                    transformed[row] += inverse[row * 4 + column] * plane[column];
                }
            }
            plane = transformed;
        }
        frame.planes[coord - GL11.GL_S] = plane;
    }

    /**
     * Numeric texture ids become the key "legacy:<id>", e.g. 7 becomes "legacy:7".
     */
    public static void bindTexture(int texture) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.texture = "legacy:" + texture;
        }
    }

    public static void texture(String texture) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.texture = texture;
        }
    }

    public static void glEnable(int capability) {
        state(capability, true);
    }

    public static void glDisable(int capability) {
        state(capability, false);
    }

    /**
     * Depth test is forwarded to LegacyGuiGraphics before the frame lookup, so it takes effect
     * even outside a world capture. GL_TEXTURE_GEN_S..Q are consecutive and map to
     * generated[0..3].
     */
    private static void state(int capability, boolean enabled) {
        if (capability == GL11.GL_DEPTH_TEST) {
            LegacyGuiGraphics.depthTest(enabled);
        }
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        LegacyVertexStream.RenderState current = frame.state;
        if (capability >= GL11.GL_TEXTURE_GEN_S && capability <= GL11.GL_TEXTURE_GEN_Q) {
            frame.generated[capability - GL11.GL_TEXTURE_GEN_S] = enabled;
        }
        // Only BLEND and CULL_FACE change the render state. Any other capability yields a record
        // equal to the old one.
        frame.state = new LegacyVertexStream.RenderState(
                capability == GL11.GL_BLEND ? enabled : current.blend(), current.sourceBlend(),
                current.destinationBlend(), current.depthWrite(),
                capability == GL11.GL_CULL_FACE ? enabled : current.cull());
    }

    /**
     * Replaces only the blend factors; the blend enable flag is left as it is.
     */
    public static void glBlendFunc(int source, int destination) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        LegacyVertexStream.RenderState current = frame.state;
        frame.state = new LegacyVertexStream.RenderState(current.blend(), source, destination,
                current.depthWrite(), current.cull());
    }

    public static void glDepthMask(boolean enabled) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        LegacyVertexStream.RenderState current = frame.state;
        frame.state = new LegacyVertexStream.RenderState(current.blend(), current.sourceBlend(),
                current.destinationBlend(), enabled, current.cull());
    }

    /**
     * Pushes the whole render state whatever the mask; the mask only reaches the depth attributes
     * in LegacyGuiGraphics.
     */
    public static void glPushAttrib(int mask) {
        LegacyGuiGraphics.pushDepthAttributes(mask);
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.attributes.push(frame.state);
        }
    }

    /**
     * The depth attributes are popped before the frame lookup. Popping with an empty attributes
     * stack throws NoSuchElementException from ArrayDeque.
     */
    public static void glPopAttrib() {
        LegacyGuiGraphics.popDepthAttributes();
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.state = frame.attributes.pop();
        }
    }

    public static void clientActiveTexture(int unit) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.clientTextureUnit = unit;
        }
    }

    /**
     * The texture-coordinate array follows the client texture unit and is only tracked for unit 0;
     * the other three arrays ignore the unit.
     */
    public static void glEnableClientState(int array) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (array == GL11.GL_VERTEX_ARRAY) {
            frame.vertexEnabled = true;
        } else if (array == GL11.GL_TEXTURE_COORD_ARRAY && frame.clientTextureUnit == GL13.GL_TEXTURE0) {
            frame.texEnabled = true;
        } else if (array == GL11.GL_COLOR_ARRAY) {
            frame.colorEnabled = true;
        } else if (array == GL11.GL_NORMAL_ARRAY) {
            frame.normalEnabled = true;
        }
    }

    public static void glDisableClientState(int array) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (array == GL11.GL_VERTEX_ARRAY) {
            frame.vertexEnabled = false;
        } else if (array == GL11.GL_TEXTURE_COORD_ARRAY && frame.clientTextureUnit == GL13.GL_TEXTURE0) {
            frame.texEnabled = false;
        } else if (array == GL11.GL_COLOR_ARRAY) {
            frame.colorEnabled = false;
        } else if (array == GL11.GL_NORMAL_ARRAY) {
            frame.normalEnabled = false;
        }
    }

    /**
     * A null pointer is stored with position 0, and glDrawArrays later throws for the missing
     * vertex pointer.
     */
    public static void glVertexPointer(int size, int stride, FloatBuffer pointer) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        frame.vertexBuffer = pointer;
        frame.vertexSize = size;
        frame.vertexStride = stride;
        frame.vertexPosition = pointer==null?0:pointer.position();
    }

    public static void glVertexPointer(int size, int stride, DoubleBuffer pointer) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        frame.vertexBuffer = pointer;
        frame.vertexSize = size;
        frame.vertexStride = stride;
        frame.vertexPosition = pointer==null?0:pointer.position();
    }

    /**
     * Pointers for texture units other than 0 are dropped without changing the recorded unit-0
     * array.
     */
    public static void glTexCoordPointer(int size, int stride, FloatBuffer pointer) {
        Frame frame = frame();
        if (frame == null || frame.clientTextureUnit != GL13.GL_TEXTURE0) {
            return;
        }
        frame.check();
        frame.texBuffer = pointer;
        frame.texSize = size;
        frame.texStride = stride;
        frame.texPosition = pointer==null?0:pointer.position();
    }

    public static void glTexCoordPointer(int size, int stride, ShortBuffer pointer) {
        Frame frame = frame();
        if (frame == null || frame.clientTextureUnit != GL13.GL_TEXTURE0) {
            return;
        }
        frame.check();
        frame.texBuffer = pointer;
        frame.texSize = size;
        frame.texStride = stride;
        frame.texPosition = pointer==null?0:pointer.position();
    }

    /**
     * The position is in bytes here, and component and color index this ByteBuffer directly.
     */
    public static void glColorPointer(int size, boolean normalized, int stride, ByteBuffer pointer) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        frame.colorBuffer = pointer;
        frame.colorSize = size;
        frame.colorStride = stride;
        frame.colorNormalized = normalized;
        frame.colorPosition = pointer==null?0:pointer.position();
    }

    public static void glColorPointer(int size, int stride, FloatBuffer pointer) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        frame.colorBuffer = pointer;
        frame.colorSize = size;
        frame.colorStride = stride;
        frame.colorNormalized = false;
        frame.colorPosition = pointer==null?0:pointer.position();
    }

    /**
     * Normals are read from this as three signed bytes per vertex in glDrawArrays.
     */
    public static void glNormalPointer(int stride, ByteBuffer pointer) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        frame.normalBuffer = pointer;
        frame.normalStride = stride;
        frame.normalPosition = pointer==null?0:pointer.position();
    }

    /**
     * Rejects nesting, and clears leftovers so each primitive starts empty.
     */
    public static void glBegin(int mode) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (frame.mode >= 0) {
            throw new IllegalStateException("Nested legacy world primitive");
        }
        frame.mode = mode;
        frame.pending.clear();
    }

    /**
     * Emits (or hands to display-list compilation), then closes the primitive. Calling it without
     * a matching glBegin throws.
     */
    public static void glEnd() {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (frame.mode < 0) {
            throw new IllegalStateException("Legacy world primitive was not started");
        }
        frame.emit();
        frame.pending.clear();
        frame.mode = -1;
    }

    public static void glVertex2f(float x, float y) {
        vertex(x, y, 0);
    }

    public static void glVertex2d(double x, double y) {
        vertex(x, y, 0);
    }

    public static void glVertex3f(float x, float y, float z) {
        vertex(x, y, z);
    }

    public static void glVertex3d(double x, double y, double z) {
        vertex(x, y, z);
    }

    /**
     * Sets the current texture coordinate picked up by following vertex calls, and used by
     * glDrawArrays when no texture array is enabled.
     */
    public static void glTexCoord2f(float u, float v) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.u = u;
            frame.v = v;
        }
    }

    public static void glTexCoord2d(double u, double v) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.u = (float) u;
            frame.v = (float) v;
        }
    }

    public static void glNormal3f(float x, float y, float z) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.nx = x;
            frame.ny = y;
            frame.nz = z;
        }
    }

    public static void glNormal3d(double x, double y, double z) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.nx = (float) x;
            frame.ny = (float) y;
            frame.nz = (float) z;
        }
    }

    public static void glColor3f(float red, float green, float blue) {
        glColor4f(red, green, blue, 1);
    }

    /**
     * Clamps through byte255: 0.5 becomes 128 (Math.round(127.5)), 1.2 becomes 255 and -0.1
     * becomes 0.
     */
    public static void glColor4f(float red, float green, float blue, float alpha) {
        setColor(byte255(red), byte255(green), byte255(blue), byte255(alpha));
    }

    public static void glColor3d(double red, double green, double blue) {
        glColor4f((float) red, (float) green, (float) blue, 1);
    }

    public static void glColor4d(double red, double green, double blue, double alpha) {
        glColor4f((float) red, (float) green, (float) blue, (float) alpha);
    }

    /**
     * Masks the signed bytes to 0..255, e.g. (byte) -1 becomes 255. Alpha is fixed at 255.
     */
    public static void glColor3ub(byte red, byte green, byte blue) {
        setColor(red & 0xff, green & 0xff, blue & 0xff, 0xff);
    }

    public static void glColor4ub(byte red, byte green, byte blue, byte alpha) {
        setColor(red & 0xff, green & 0xff, blue & 0xff, alpha & 0xff);
    }

    /**
     * Scales a 0..1 value to 0..255 with rounding and clamps out-of-range input instead of
     * wrapping.
     */
    private static int byte255(float value) {
        int v = Math.round(value * 255.0f);
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /**
     * Packs ARGB. For example, red 255, green 128, blue 0, alpha 255 gives 0xffff8000.
     */
    private static void setColor(int red, int green, int blue, int alpha) {
        Frame frame = frame();
        if (frame != null) {
            frame.check();
            frame.argb = (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
    }

    /**
     * Snapshots the current texture coordinate, normal and colour into the vertex. Calling it
     * outside glBegin/glEnd throws when a frame is active.
     */
    private static void vertex(double x, double y, double z) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (frame.mode < 0) {
            throw new IllegalStateException("Legacy world vertex outside a primitive");
        }
        frame.pending.add(new LegacyVertexStream.Vertex(x, y, z, frame.u, frame.v, frame.nx, frame.ny,
                frame.nz, frame.argb));
    }

    /** Expands one validated fixed-function client-array draw to the same transformed stream. */
    public static void glDrawArrays(int mode, int first, int count) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        frame.check();
        if (frame.mode >= 0) {
            throw new IllegalStateException("glDrawArrays inside glBegin/glEnd");
        }
        if (frame.vertexBuffer == null) {
            throw new IllegalStateException("Legacy world array draw without a vertex pointer");
        }
        // Setting mode makes a glBegin during the expansion fail. The finally resets mode and
        // pending even when a buffer read throws, so the frame isn't left with an open primitive.
        frame.mode = mode;
        frame.pending.clear();
        try {
            for (int i = 0; i < count; i++) {
                int source = first + i;
                double x = component(frame.vertexBuffer, frame.vertexStride, frame.vertexPosition, frame.vertexSize, source, 0);
                double y = component(frame.vertexBuffer, frame.vertexStride, frame.vertexPosition, frame.vertexSize, source, 1);
                // Two-component positions get z = 0.
                double z = frame.vertexSize < 3 ? 0 : component(frame.vertexBuffer, frame.vertexStride, frame.vertexPosition, frame.vertexSize, source, 2);
                float u 
                         = 0;
                float v = 0;
                if (frame.texEnabled && frame.texBuffer != null) {
                    u = (float) component(frame.texBuffer, frame.texStride, frame.texPosition, frame.texSize, source, 0);
                    v = (float) component(frame.texBuffer, frame.texStride, frame.texPosition, frame.texSize, source, 1);
                    // Short texture coordinates are scaled by 1/32768, so 16384 becomes 0.5.
                    if (frame.texBuffer instanceof ShortBuffer) {
                        u /= 32768.0f;
                        v /= 32768.0f;
                    }
                }
                // Per-vertex colour is read only when the colour array is enabled and has a
                // pointer; otherwise every vertex takes the current colour.
                int color = frame.colorEnabled && frame.colorBuffer != null
                        ? color(frame, source) : frame.argb;
                float nx = frame.nx;
                float ny = frame.ny;
                float nz = frame.nz;
                // Signed bytes divided by 127, so 127 gives 1.0 and -127 gives -1.0. A zero stride
                // means three bytes per vertex; any other stride is taken as bytes, which matches
                // the ByteBuffer index.
                if (frame.normalEnabled && frame.normalBuffer instanceof ByteBuffer normals) {
                    int base = frame.normalPosition + source * (frame.normalStride == 0 ? 3 : frame.normalStride);
                    nx = normals.get(base) / 127.0f;
                    ny = normals.get(base + 1) / 127.0f;
                    nz = normals.get(base + 2) / 127.0f;
                }
                frame.pending.add(new LegacyVertexStream.Vertex(x, y, z, u, v, nx, ny, nz, color));
            }
            frame.emit();
        } finally {
            frame.pending.clear();
            frame.mode = -1;
        }
    }

    /**
     * The component count is clamped to 3..4, so size 2 reads three values and size 5 reads four.
     * Three components get alpha 255. A non-zero byte stride is converted to elements, e.g. stride
     * 16 on a FloatBuffer gives 4.
     */
    private static int color(Frame frame, int vertex) {
        int components = Math.max(3, Math.min(4, frame.colorSize));
        int stride = frame.colorStride == 0 ? components : frame.colorStride / elementSize(frame.colorBuffer);
        int offset = frame.colorPosition + vertex * stride;
        int red;
        int green;
        int blue;
        int alpha;
        if (frame.colorBuffer instanceof ByteBuffer bytes) {
            red = bytes.get(offset) & 0xff;
            green = bytes.get(offset + 1) & 0xff;
            blue = bytes.get(offset + 2) & 0xff;
            alpha = components == 4
                    ? bytes.get(offset + 3) & 0xff : 0xff;
        } else if (frame.colorBuffer instanceof FloatBuffer floats) {
            red = byte255(floats.get(offset));
            green = byte255(floats.get(offset + 1));
            blue = byte255(floats.get(offset + 2));
            alpha = components == 4
                    ? byte255(floats.get(offset + 3)) : 0xff;
        } else {
            throw new IllegalStateException("Unsupported legacy color pointer buffer");
        }
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Example: FloatBuffer, size 3, stride 20 bytes gives 5 floats per vertex, so vertex 2,
     * component 1 reads position + 11. Absolute gets leave the buffer position alone. Bytes are
     * read unsigned; shorts and ints are read signed.
     */
    private static double component(Object buffer, int stride, int position, int size, int vertex,
                                    int component) {
        int elementBytes = elementSize(buffer);
        int strideElements = stride == 0 ? size : stride / elementBytes;
        int index = position + vertex * strideElements + component;
        if (buffer instanceof FloatBuffer floats) {
            return floats.get(index);
        }
        if (buffer instanceof DoubleBuffer doubles) {
            return doubles.get(index);
        }
        if (buffer instanceof ByteBuffer bytes) {
            return bytes.get(index) & 0xff;
        }
        if (buffer instanceof ShortBuffer shorts) {
            return shorts.get(index);
        }
        if (buffer instanceof IntBuffer ints) {
            return ints.get(index);
        }
        throw new IllegalStateException("Unsupported legacy array buffer " + buffer.getClass().getName());
    }

    /**
     * Bytes per element, used to turn byte strides into element strides.
     */
    private static int elementSize(Object buffer) {
        if (buffer instanceof ByteBuffer) {
            return 1;
        }
        if (buffer instanceof ShortBuffer) {
            return 2;
        }
        if (buffer instanceof IntBuffer || buffer instanceof FloatBuffer) {
            return 4;
        }
        if (buffer instanceof DoubleBuffer) {
            return 8;
        }
        throw new IllegalStateException("Unsupported legacy array buffer " + buffer.getClass().getName());
    }

    /** Replays recorded display-list entries into the current frame. */
    public static void replayEntries(Class<?> owner, List<LegacyDisplayLists.Entry> entries) {
        Frame frame = frame();
        if (frame == null) {
            return;
        }
        // Command entries go through the public GL methods, so they act on this frame's current
        // matrices and state. Geometry entries were stored in object space and are transformed
        // with the modelview current at replay.
        for (var entry : entries) {
            if (entry instanceof LegacyDisplayLists.CommandEntry command) {
                applyCommand(owner, command.operation(), command.arguments());
                continue;
            }
            if (entry instanceof LegacyDisplayLists.GeometryEntry geometry) {
                var primitive = geometry.primitive();
                // Depending on the entry's flags, the current normal and colour replace the
                // recorded ones, so a list compiled without arrays follows attributes set before
                // the call.
                var vertices = new ArrayList<LegacyVertexStream.Vertex>(primitive.vertices().size());
                for (var vertex : primitive.vertices()) {
                    vertices.add(new LegacyVertexStream.Vertex(vertex.x(), vertex.y(), vertex.z(),
                            vertex.u(), vertex.v(), geometry.inheritNormal() ? frame.nx : vertex.nx(),
                            geometry.inheritNormal() ? frame.ny : vertex.ny(),
                            geometry.inheritNormal() ? frame.nz : vertex.nz(),
                            geometry.inheritColor() ? frame.argb : vertex.argb()));
                }
                // The primitive takes the replaying frame's render state, not the state current
                // during compilation, and the current texture when the entry's texture flag is
                // set.
                frame.addTransformed(new LegacyVertexStream.Primitive(primitive.mode(),
                        geometry.inheritTexture() ? frame.texture : primitive.texture(), vertices,
                        frame.state));
            }
        }
    }

    /**
     * Operations are matched by name plus JVM descriptor, or by prefix for the glVertex,
     * glTexCoord, glNormal, glColor, glTranslate, glScale and glRotate families, covering their
     * float and double forms. Unrecognised operations are ignored.
     */
    private static void applyCommand(Class<?> owner, String operation, List<Double> arguments) {
        // Missing arguments default to 0, so a short argument list never throws here.
        double a0 = arguments.size() > 0 ? arguments.get(0) : 0;
        double a1 = arguments.size() > 1 ? arguments.get(1) : 0;
        double a2 = arguments.size() > 2 ? arguments.get(2) : 0;
        double a3 = arguments.size() > 3 ? arguments.get(3) : 0;
        if (operation.equals("glBegin(I)V")) {
            glBegin((int) a0);
        } else if (operation.equals("glMatrixMode(I)V")) {
            glMatrixMode((int) a0);
        } else if (operation.equals("glEnable(I)V")) {
            glEnable((int) a0);
        } else if (operation.equals("glDisable(I)V")) {
            glDisable((int) a0);
        } else if (operation.equals("glBlendFunc(II)V")) {
            glBlendFunc((int) a0, (int) a1);
        } else if (operation.equals("glDepthMask(Z)V")) {
            glDepthMask(a0 != 0);
        } else if (operation.equals("glPushAttrib(I)V")) {
            glPushAttrib((int) a0);
        } else if (operation.equals("glPopAttrib()V")) {
            glPopAttrib();
        } else if (operation.equals("glEnd()V")) {
            glEnd();
        } else if (operation.startsWith("glVertex2")) {
            glVertex2d(a0, a1);
        } else if (operation.startsWith("glVertex3")) {
            glVertex3d(a0, a1, a2);
        } else if (operation.startsWith("glTexCoord2")) {
            glTexCoord2d(a0, a1);
        } else if (operation.startsWith("glNormal3")) {
            glNormal3d(a0, a1, a2);
        } else if (operation.startsWith("glColor3")) {
            // Calls setColor directly with byte255 scaling, so recorded colours are treated as
            // 0..1 floats and clamped.
            setColor(byte255((float) a0), byte255((float) a1), byte255((float) a2), 0xff);
        } else if (operation.startsWith("glColor4")) {
            setColor(byte255((float) a0), byte255((float) a1), byte255((float) a2), byte255((float) a3));
        } else if (operation.equals("glPushMatrix()V")) {
            push();
        } else if (operation.equals("glPopMatrix()V")) {
            pop();
        } else if (operation.equals("glLoadIdentity()V")) {
            loadIdentity();
        } else if (operation.startsWith("glTranslate")) {
            translate(a0, a1, a2);
        } else if (operation.startsWith("glScale")) {
            scale(a0, a1, a2);
        } else if (operation.startsWith("glRotate")) {
            rotate(a0, a1, a2, a3);
        } else if (operation.equals("glCallList(I)V")) {
            // Nested lists are replayed recursively with the same owner, which keeps the calling
            // frame's state.
            replayEntries(owner, LegacyDisplayLists.entries(owner, (int) a0));
        }
    }
}
