package github.com.gengyoubo.mfcl.bridge;

import java.util.List;

import org.lwjgl.opengl.GL11;

/** Captured legacy geometry and the fixed-function matrix math applied to it (column-major double[16]). */
public final class LegacyVertexStream {
    public record Vertex(double x, double y, double z, float u, float v, float nx, float ny, float nz, int argb) {}

    public record Primitive(int mode, String texture, List<Vertex> vertices, RenderState state) {
        /**
         * List.copyOf makes the vertices unmodifiable and rejects null elements.
         */
        public Primitive { vertices = List.copyOf(vertices); }
    }

    public record RenderState(boolean blend, int sourceBlend, int destinationBlend, boolean depthWrite, boolean cull) {
        /** The state a legacy renderer starts from: no blending (Minecraft's usual alpha blend function), depth writes, back-face culling. */
        public static final RenderState OPAQUE = new RenderState(false, GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, true, true);
    }

    private LegacyVertexStream() {}

    public static double[] identity() {
        return new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /** m = m·T(x, y, z), as glTranslate. */
    public static void translate(double[] m, double x, double y, double z) {
        // Only column 3 changes: it gains x·col0 + y·col1 + z·col2. For example, the identity
        // translated by (1, 2, 3) gets m[12..14] = 1, 2, 3.
        for (int r = 0; r < 4; r++) m[12 + r] += m[r] * x + m[4 + r] * y + m[8 + r] * z;
    }

    /** m = m·S(x, y, z), as glScale. */
    public static void scale(double[] m, double x, double y, double z) {
        for (int r = 0; r < 4; r++) {
            // Columns 0, 1 and 2 are scaled by x, y and z. The translation column is untouched.
            m[r] *= x;
            m[4 + r] *= y;
            m[8 + r] *= z;
        }
    }

    /** m = m·R, R turning {@code degrees} counter-clockwise about the axis (x, y, z), as glRotate; a zero axis does nothing. */
    public static void rotate(double[] m, double degrees, double x, double y, double z) {
        double length = Math.sqrt(x * x + y * y + z * z);
        // The zero axis returns early, since normalizing it would divide by zero and fill m with
        // NaN.
        if (length == 0) return;
        x /= length;
        y /= length;
        z /= length;
        double a = Math.toRadians(degrees), c = Math.cos(a), s = Math.sin(a), t = 1 - c;
        double[] r = identity();
        // The array is indexed as [col * 4 + row], like m.
        r[0] = x * x * t + c;     r[4] = x * y * t - z * s; r[8] = x * z * t + y * s;
        r[1] = y * x * t + z * s; r[5] = y * y * t + c;     r[9] = y * z * t - x * s;
        r[2] = z * x * t - y * s; r[6] = z * y * t + x * s; r[10] = z * z * t + c;
        double[] product = new double[16];
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                // product = m·r. m is still being read here, so the result is copied back only
                // once it is complete.
                for (int k = 0; k < 4; k++) product[col * 4 + row] += m[k * 4 + row] * r[col * 4 + k];
            }
        }
        System.arraycopy(product, 0, m, 0, 16);
    }

    /** m·(x, y, z, 1) as {x, y, z}. */
    public static double[] transform(double[] m, double x, double y, double z) {
        double[] out = new double[3];
        for (int r = 0; r < 3; r++) out[r] = m[r] * x + m[4 + r] * y + m[8 + r] * z + m[12 + r];
        return out;
    }

    /**
     * The inverse of m, or the identity when m is singular (e.g. a zero scale): callers use it to carry normals
     * and texgen eye planes, which are then left as given rather than failing a whole capture.
     */
    public static double[] invert(double[] m) {
        double[] a = m.clone(), inv = identity();
        for (int c = 0; c < 4; c++) {
            int pivot = c;
            // Partial pivoting: the row with the largest magnitude in column c becomes the pivot.
            for (int r = c + 1; r < 4; r++) if (Math.abs(a[c * 4 + r]) > Math.abs(a[c * 4 + pivot])) pivot = r;
            double p = a[c * 4 + pivot];
            // Written negated so that a NaN pivot also counts as singular.
            if (!(Math.abs(p) > 1e-12 && Double.isFinite(p))) return identity();
            for (int k = 0; k < 4; k++) {
                swap(a, k * 4 + c, k * 4 + pivot);
                swap(inv, k * 4 + c, k * 4 + pivot);
            }
            for (int k = 0; k < 4; k++) {
                a[k * 4 + c] /= p;
                inv[k * 4 + c] /= p;
            }
            for (int r = 0; r < 4; r++) {
                double f = a[c * 4 + r];
                // A zero factor leaves the row unchanged, so it is skipped.
                if (r == c || f == 0) continue;
                for (int k = 0; k < 4; k++) {
                    a[k * 4 + r] -= f * a[k * 4 + c];
                    inv[k * 4 + r] -= f * inv[k * 4 + c];
                }
            }
        }
        return inv;
    }

    private static void swap(double[] m, int i, int j) {
        double t = m[i];
        m[i] = m[j];
        m[j] = t;
    }
}
