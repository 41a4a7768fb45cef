package github.com.gengyoubo.mfcl.bridge;

import java.util.List;

/// Fits a native item's model bounds into the unit inventory slot using one
/// uniform scale plus one translation.
public final class LegacyItemLayout {
    private LegacyItemLayout() {}

    public record Bounds(double minX, double minY, double maxX, double maxY) {}
    public record GuiFit(double scale, double x, double y) {
        public static final GuiFit IDENTITY = new GuiFit(1.0, 0.0, 0.0);

        /**
         * Scales each corner, then translates, which is the order fit uses to derive x and y.
         */
        public Bounds apply(Bounds bounds) {
            return new Bounds(bounds.minX() * scale + x, bounds.minY() * scale + y,
                    bounds.maxX() * scale + x, bounds.maxY() * scale + y);
        }
    }

    public static Bounds guiBounds(List<LegacyVertexStream.Primitive> primitives) {
        return guiBounds(primitives, true);
    }

    public static Bounds guiBounds(List<LegacyVertexStream.Primitive> primitives,
                                   boolean blockRotation) {
        // The 30° and 225° turns apply only when blockRotation is true. The 0.625 scale always
        // applies.
        var matrix = LegacyVertexStream.identity();
        if (blockRotation) {
            LegacyVertexStream.rotate(matrix, 30, 1, 0, 0);
            LegacyVertexStream.rotate(matrix, 225, 0, 1, 0);
        }
        LegacyVertexStream.scale(matrix, 0.625, 0.625, 0.625);
        return bounds(primitives, matrix);
    }

    public static Bounds bounds(List<LegacyVertexStream.Primitive> primitives,
                                double[] matrix) {
        // Starting at the infinities lets the first vertex set every bound. With no vertices minX
        // stays infinite, and zero-size bounds at the origin are returned.
        double minX = Double.POSITIVE_INFINITY, minY = minX,
                maxX = Double.NEGATIVE_INFINITY, maxY = maxX;
        for (var primitive : primitives) {
            for (var vertex : primitive.vertices()) {
                var point = LegacyVertexStream.transform(matrix,
                        vertex.x(), vertex.y(), vertex.z());
                minX = Math.min(minX, point[0]);
                minY = Math.min(minY, point[1]);
                maxX = Math.max(maxX, point[0]);
                maxY = Math.max(maxY, point[1]);
            }
        }
        return Double.isFinite(minX) ? new Bounds(minX, minY, maxX, maxY)
                : new Bounds(0, 0, 0, 0);
    }

    public static GuiFit fitGui(List<LegacyVertexStream.Primitive> primitives) {
        return fitGui(primitives, true);
    }

    public static GuiFit fitGui(List<LegacyVertexStream.Primitive> primitives,
                                boolean blockRotation) {
        var bounds = guiBounds(primitives, blockRotation);
        return fit(bounds);
    }

    public static GuiFit fit(Bounds bounds) {
        // Bounds already inside the centred unit slot, -0.5 to 0.5 on both axes, keep the identity
        // fit.
        if (bounds.minX() >= -0.5 && bounds.minY() >= -0.5
                && bounds.maxX() <= 0.5 && bounds.maxY() <= 0.5) {
            return GuiFit.IDENTITY;
        }
        double extent = Math.max(bounds.maxX() - bounds.minX(), bounds.maxY() - bounds.minY());
        // Only content wider than 0.9 shrinks, down to 0.9. For example, X from -0.2 to 1.6 gives
        // extent 1.8, scale 0.5 and x = -(1.4 × 0.5 × 0.5) = -0.35, which centres it. Smaller
        // content outside the slot is only recentred.
        double scale = extent > 0.9 ? 0.9 / extent : 1.0;
        return new GuiFit(scale,
                -(bounds.minX() + bounds.maxX()) * 0.5 * scale,
                -(bounds.minY() + bounds.maxY()) * 0.5 * scale);
    }
}
