package github.com.gengyoubo.mfcl.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Fixed-function GL calls of legacy renderers, captured as the geometry and GUI commands MFCL draws. */
class LegacyWorldGraphicsTest {
    private static final double EPSILON = 1e-6;

    @Test
    void aTwoComponentVertexArrayLiesAtDepthZero() {
        try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
            // With two components per vertex, z is filled with 0.
            LegacyWorldGraphics.glVertexPointer(2, 0, FloatBuffer.wrap(new float[] {1, 2, 3, 4}));
            LegacyWorldGraphics.glDrawArrays(1, 0, 2); // GL_LINES

            List<LegacyVertexStream.Vertex> vertices = frame.primitives().get(0).vertices();
            assertEquals(List.of("1.0 2.0 0.0", "3.0 4.0 0.0"),
                    vertices.stream().map(v -> v.x() + " " + v.y() + " " + v.z()).toList());
        }
    }

    @Test
    void eyeLinearTextureGenerationTakesTheVertexInEyeSpaceAndObjectLinearTheVertexItself() {
        try (LegacyWorldGraphics.Frame frame = LegacyWorldGraphics.begin()) {
            LegacyWorldGraphics.glTexGeni(0x2000, 0x2500, 0x2400); // s: GL_EYE_LINEAR
            LegacyWorldGraphics.glTexGen(0x2000, 0x2502, FloatBuffer.wrap(new float[] {1, 0, 0, 0}));
            LegacyWorldGraphics.glTexGeni(0x2001, 0x2500, 0x2401); // t: GL_OBJECT_LINEAR
            LegacyWorldGraphics.glTexGen(0x2001, 0x2501, FloatBuffer.wrap(new float[] {1, 0, 0, 0}));
            LegacyWorldGraphics.glEnable(0x0C60);
            LegacyWorldGraphics.glEnable(0x0C61);
            // The eye plane was set under the identity, so it stays (1, 0, 0, 0). Here the vertex
            // (1, 0, 0) is moved to eye (6, 0, 0), giving u = 6, while object-linear uses the
            // vertex itself, giving v = 1.
            LegacyWorldGraphics.translate(5, 0, 0);
            LegacyWorldGraphics.glBegin(0);
            LegacyWorldGraphics.glVertex3d(1, 0, 0);
            LegacyWorldGraphics.glEnd();

            LegacyVertexStream.Vertex vertex = frame.primitives().get(0).vertices().get(0);
            assertEquals(6, vertex.u(), EPSILON);
            assertEquals(1, vertex.v(), EPSILON);
        }
    }

    @Test
    void aGuiTurnedHalfAboutTheXAxisDrawsItsTextMirroredAboveItsOrigin() {
        try (LegacyGuiGraphics.Frame frame = LegacyGuiGraphics.begin(427, 240, 0, 0, Set.of())) {
            LegacyRenderBridge.push();
            LegacyRenderBridge.translate(100, 50, 0);
            LegacyRenderBridge.rotate(180, 1, 0, 0);
            // A half turn about x sends y 10 to -10, so the text lands at y 50 - 10 = 40, above
            // the origin at 50.
            LegacyGuiGraphics.text("turned", 0, 10, 0xffffff, false);
            LegacyRenderBridge.pop();

            assertEquals(List.of(new LegacyGuiGraphics.Text("turned", 100, 40, 0xffffff, false, 1, -1)), frame.commands());
        }
    }
}
