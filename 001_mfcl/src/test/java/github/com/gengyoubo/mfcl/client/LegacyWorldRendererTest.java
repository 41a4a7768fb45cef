package github.com.gengyoubo.mfcl.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * quads(mode, vertexCount) turns a GL primitive mode into four-index faces. A triangle repeats its
 * third index so it still fits a quad.
 */
class LegacyWorldRendererTest {
    private static List<String> faces(int mode, int vertexCount) {
        List<String> faces = new ArrayList<>();
        for (int[] face : LegacyWorldRenderer.quads(mode, vertexCount)) faces.add(Arrays.toString(face));
        return faces;
    }

    @Test
    void everyFaceModeBecomesQuadsAndTrianglesRepeatTheirLastVertex() {
        assertEquals(List.of("[0, 1, 2, 3]", "[4, 5, 6, 7]"), faces(7, 9)); // GL_QUADS drops the incomplete rest
        assertEquals(List.of("[0, 1, 2, 2]", "[3, 4, 5, 5]"), faces(4, 7)); // GL_TRIANGLES
        // Five strip vertices give three triangles. Every second one swaps its first two indices
        // to keep the winding, hence [2, 1, 3].
        assertEquals(List.of("[0, 1, 2, 2]", "[2, 1, 3, 3]", "[2, 3, 4, 4]"), faces(5, 5)); // GL_TRIANGLE_STRIP
        assertEquals(List.of("[0, 1, 2, 2]", "[0, 2, 3, 3]"), faces(6, 4)); // GL_TRIANGLE_FAN
        // Six vertices give (6 - 2) / 2 = 2 quads. Each is taken as 0, 1, 3, 2 so the indices go
        // round the face.
        assertEquals(List.of("[0, 1, 3, 2]", "[2, 3, 5, 4]"), faces(8, 6)); // GL_QUAD_STRIP
        // Five vertices are split fan-wise from vertex 0 into one quad and one leftover triangle.
        assertEquals(List.of("[0, 1, 2, 3]", "[0, 3, 4, 4]"), faces(9, 5)); // GL_POLYGON
        // Fewer than three vertices make no face.
        assertEquals(List.of(), faces(9, 2));
        for (int lines = 0; lines <= 3; lines++) assertEquals(List.of(), faces(lines, 8)); // points and lines
    }
}
