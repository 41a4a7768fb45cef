/*
 * Holds handToArm, which shifts by ±0.0625, -0.125 and 0.625, applies two fixed rotations, and
 * mirrors X for the left hand.
 */
package github.com.gengyoubo.mfcl.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

final class LegacyItemTransformBridge {
    private LegacyItemTransformBridge() {
    }

    static void handToArm(PoseStack pose, boolean left) {
        pose.m_85837_(left ? 0.0625 : -0.0625, -0.125, 0.625);
        pose.m_252781_(Axis.f_252436_.m_252977_(-180F));
        pose.m_252781_(Axis.f_252529_.m_252977_(90F));
        if (left) {
            pose.m_85841_(-1F, 1F, 1F);
        }
    }
}
