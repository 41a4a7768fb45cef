/*
 * Rewrites primitives that sample a shared texture so that each face names the layout entry it
 * falls in and uses coordinates local to that entry. Primitives whose texture contains "textures/"
 * but not "textures/atlas/" pass through unchanged. Others are cut into faces: four vertices for
 * quads, three for triangles, or the whole primitive for other modes. Each face's average u,v
 * picks the first layout entry, in the map's iteration order, whose bounds {minU, minV, maxU,
 * maxV} contain it.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.lwjgl.opengl.GL11;

/** Splits primitives that sample an atlas into per-icon primitives with icon-local texture coordinates. */
public final class LegacyIconResolver {
    private LegacyIconResolver() {}

    public static List<LegacyVertexStream.Primitive> resolve(
            List<LegacyVertexStream.Primitive> primitives,
            Map<String, float[]> layout) {
        ArrayList<LegacyVertexStream.Primitive> out = new ArrayList<>();
        for (LegacyVertexStream.Primitive primitive : primitives) {
            if (primitive.texture().contains("textures/")
                    && !primitive.texture().contains("textures/atlas/")) {
                out.add(primitive);
                continue;
            }
            int size = primitive.vertices().size();
            int face = primitive.mode() == GL11.GL_QUADS ? 4 : primitive.mode() == GL11.GL_TRIANGLES ? 3 : size;
            // Only an empty primitive of another mode reaches zero here, and a zero step would
            // make the loop below never advance.
            if (face == 0) continue;
            // Trailing vertices that do not fill a whole face are dropped.
            for (int start = 0; start + face <= size; start += face) {
                List<LegacyVertexStream.Vertex> vertices = primitive.vertices().subList(start, start + face);
                float u = 0;
                float v = 0;
                for (LegacyVertexStream.Vertex vertex : vertices) {
                    u += vertex.u();
                    v += vertex.v();
                }
                u /= face;
                v /= face;
                // A face whose average lies in no entry is left out of the output.
                for (Map.Entry<String, float[]> rect : layout.entrySet()) {
                    float[] bounds = rect.getValue();
                    if (u < bounds[0] || u > bounds[2] || v < bounds[1] || v > bounds[3]) continue;
                    ArrayList<LegacyVertexStream.Vertex> resolved = new ArrayList<>(face);
                    for (LegacyVertexStream.Vertex vertex : vertices) {
                        // Maps the entry's bounds onto 0..1; for example, with u bounds 0.5..0.75,
                        // u 0.625 becomes 0.5.
                        resolved.add(new LegacyVertexStream.Vertex(
                                vertex.x(), vertex.y(), vertex.z(),
                                (vertex.u() - bounds[0]) / (bounds[2] - bounds[0]),
                                (vertex.v() - bounds[1]) / (bounds[3] - bounds[1]),
                                vertex.nx(), vertex.ny(), vertex.nz(), vertex.argb()));
                    }
                    // The entry key replaces the texture name; mode and state are kept.
                    out.add(new LegacyVertexStream.Primitive(
                            primitive.mode(), rect.getKey(), resolved, primitive.state()));
                    break;
                }
            }
        }
        return List.copyOf(out);
    }
}
