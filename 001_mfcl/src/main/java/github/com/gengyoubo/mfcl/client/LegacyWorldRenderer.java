/*
 * Turns captured legacy vertex primitives into quads for a host vertex consumer. quads splits each
 * GL drawing mode into four-index faces, padding triangles by repeating their last vertex. emit
 * walks those indices, transforming positions by the pose matrix and normals by its normal matrix.
 * The two entry points differ only in texture handling: atlas replay maps coordinates into a
 * sprite, and standalone replay passes them through.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import github.com.gengyoubo.mfcl.bridge.LegacyVertexStream;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Replays captured legacy primitives as modern quads. */
final class LegacyWorldRenderer {
    /**
     * The numeric OpenGL primitive modes, compared against each primitive's recorded mode.
     */
    private static final int GL_TRIANGLES = 4;
    private static final int GL_TRIANGLE_STRIP = 5;
    private static final int GL_TRIANGLE_FAN = 6;
    private static final int GL_QUADS = 7;
    private static final int GL_QUAD_STRIP = 8;
    private static final int GL_POLYGON = 9;

    private LegacyWorldRenderer() {
    }

    /** The faces of a GL primitive as 4 vertex indices each (a triangle repeats its last vertex); none for points and lines. */
    static Iterable<int[]> quads(int mode, int vertexCount) {
        List<int[]> faces = new ArrayList<>();
        switch (mode) {
            case GL_TRIANGLES -> {
                // Leftover vertices that do not complete a triangle are dropped; for example, 7
                // vertices give faces starting at 0 and 3 only.
                for (int i = 0; i + 2 < vertexCount; i += 3) faces.add(new int[] {i, i + 1, i + 2, i + 2});
            }
            case GL_TRIANGLE_STRIP -> {
                // Every other strip triangle is wound backwards: swap its first two vertices.
                for (int i = 0; i + 2 < vertexCount; i++) {
                    faces.add(i % 2 == 0 ? new int[] {i, i + 1, i + 2, i + 2} : new int[] {i + 1, i, i + 2, i + 2});
                }
            }
            case GL_TRIANGLE_FAN -> {
                // Vertex 0 is shared by every face; for example, 5 vertices give {0,1,2,2},
                // {0,2,3,3} and {0,3,4,4}.
                for (int i = 1; i + 1 < vertexCount; i++) faces.add(new int[] {0, i, i + 1, i + 1});
            }
            case GL_QUADS -> {
                for (int i = 0; i + 3 < vertexCount; i += 4) faces.add(new int[] {i, i + 1, i + 2, i + 3});
            }
            case GL_QUAD_STRIP -> {
                // Each quad takes two consecutive pairs with the second pair crossed (i+3 before
                // i+2), which turns strip order into a loop; for example, 6 vertices give
                // {0,1,3,2} and {2,3,5,4}.
                for (int i = 0; i + 3 < vertexCount; i += 2) faces.add(new int[] {i, i + 1, i + 3, i + 2});
            }
            case GL_POLYGON -> {
                // A convex planar polygon splits into quads fanned around its first vertex.
                for (int i = 1; i + 1 < vertexCount; i += 2) {
                    // Each face covers two triangles, and the min keeps the fourth index in range;
                    // for example, 5 vertices give {0,1,2,3} then {0,3,4,4}.
                    faces.add(new int[] {0, i, i + 1, Math.min(i + 2, vertexCount - 1)});
                }
            }
            default -> {
            }
        }
        return faces;
    }

    /** Replays atlas geometry; texture coordinates are icon-local (0..1) and land inside {@code sprite}. */
    static void replay(PoseStack pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                       List<LegacyVertexStream.Primitive> primitives, int light, int overlay) {
        emit(pose, consumer, sprite, primitives, light, overlay);
    }

    /** Replays geometry of a standalone texture with its texture coordinates as given. */
    static void replayStandalone(PoseStack pose, VertexConsumer consumer,
                                 List<LegacyVertexStream.Primitive> primitives, int light, int overlay) {
        emit(pose, consumer, null, primitives, light, overlay);
    }

    private static void emit(PoseStack pose, VertexConsumer consumer, TextureAtlasSprite sprite,
                             List<LegacyVertexStream.Primitive> primitives, int light, int overlay) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normals = pose.m_85850_().m_252943_();
        for (var primitive : primitives) {
            List<LegacyVertexStream.Vertex> vertices = primitive.vertices();
            // Face indices point into this primitive's own vertex list, so they start again at 0
            // for each primitive.
            for (int[] quad : quads(primitive.mode(), vertices.size())) {
                for (int index : quad) {
                    var v = vertices.get(index);
                    int color = v.argb();
                    // A fresh vector is built for each vertex because JOML's transform writes its
                    // result into the vector it is given.
                    Vector3f normal = normals.transform(new Vector3f(v.nx(), v.ny(), v.nz()));
                    // Alpha is the top byte, and the unsigned shift keeps it in 0..255. Atlas
                    // coordinates are multiplied by 16 because the sprite lookup takes 0..16, so
                    // 0.5 maps to 8, the sprite's middle. Overlay and light arrive packed and are
                    // split into their low and high 16 bits.
                    consumer.m_252986_(matrix, (float) v.x(), (float) v.y(), (float) v.z())
                        .m_6122_(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                        .m_7421_(sprite == null ? v.u() : sprite.m_118367_(v.u() * 16F),
                            sprite == null ? v.v() : sprite.m_118393_(v.v() * 16F))
                        .m_7122_(overlay & 0xFFFF, overlay >>> 16)
                        .m_7120_(light & 0xFFFF, light >>> 16)
                        .m_5601_(normal.x(), normal.y(), normal.z())
                        .m_5752_();
                }
            }
        }
    }
}
