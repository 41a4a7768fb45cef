package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class LegacyVertexStreamTest {
    private static final double EPSILON = 1e-9;

    @Test
    void appliesTheLastCallFirstAsFixedFunctionGl() {
        double[] m = LegacyVertexStream.identity();
        LegacyVertexStream.translate(m, 1, 2, 3);
        LegacyVertexStream.rotate(m, 90, 0, 0, 5); // the axis is normalized
        LegacyVertexStream.scale(m, 2, 2, 2);
        // (1,0,0) scaled to (2,0,0), turned counter-clockwise about +z to (0,2,0), then moved.
        assertArrayEquals(new double[] {1, 4, 3}, LegacyVertexStream.transform(m, 1, 0, 0), EPSILON);
        // Later rotations and scales leave column 3 as it was, so the translation reads back as
        // (1, 2, 3).
        assertArrayEquals(new double[] {1, 2, 3}, new double[] {m[12], m[13], m[14]}, EPSILON);
        // The same matrix written out column-major: column 0 is the image of x.
        assertArrayEquals(new double[] {0, 2, 0, 0}, new double[] {m[0], m[1], m[2], m[3]}, EPSILON);
    }

    @Test
    void inverseOfAProductGivesThePointBack() {
        double[] m = LegacyVertexStream.identity();
        LegacyVertexStream.translate(m, -4, 0.5, 7);
        LegacyVertexStream.rotate(m, 37, 1, 2, -1);
        // A negative scale keeps the matrix invertible. Only a zero scale makes it singular.
        LegacyVertexStream.scale(m, 0.625, 3, -2);
        LegacyVertexStream.rotate(m, 225, 0, 1, 0);
        double[] moved = LegacyVertexStream.transform(m, 0.3, -1.2, 9);
        assertArrayEquals(new double[] {0.3, -1.2, 9},
                LegacyVertexStream.transform(LegacyVertexStream.invert(m), moved[0], moved[1], moved[2]), EPSILON);
    }

    @Test
    void singularMatrixInvertsToIdentityInsteadOfThrowing() {
        double[] flat = LegacyVertexStream.identity();
        LegacyVertexStream.rotate(flat, 30, 1, 0, 0);
        // A zero y scale flattens the matrix, which makes it singular.
        LegacyVertexStream.scale(flat, 1, 0, 1);
        assertArrayEquals(LegacyVertexStream.identity(), LegacyVertexStream.invert(flat));
        assertArrayEquals(LegacyVertexStream.identity(), LegacyVertexStream.invert(new double[16]));
    }
}
