// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter: block states and block entities by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    /** clip: the first non-air block along the segment, sampled every 1/20 block; the face is the one entered through. */
    default BlockHitResult m_45547_(ClipContext context) {
        // Minecraft visits every block the segment crosses and tests each one's clip shape; this
        // samples points, treats any non-air block as a full cube, and misses with UP.
        Vec3 from = context.from(), to = context.to();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int steps = (int) Math.ceil(Math.sqrt(dx * dx + dy * dy + dz * dz) * 20) + 1;
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82520_(dx * i / steps, dy * i / steps, dz * i / steps);
            BlockPos pos = new BlockPos((int) Math.floor(at.f_82479_), (int) Math.floor(at.f_82480_), (int) Math.floor(at.f_82481_));
            if (!m_8055_(pos).m_60795_()) {
                Direction face = previous == null ? Direction.UP
                        : previous.m_123342_() != pos.m_123342_() ? (previous.m_123342_() < pos.m_123342_() ? Direction.DOWN : Direction.UP)
                        : previous.m_123343_() != pos.m_123343_() ? (previous.m_123343_() < pos.m_123343_() ? Direction.NORTH : Direction.SOUTH)
                        : previous.m_123341_() < pos.m_123341_() ? Direction.WEST : Direction.EAST;
                return new BlockHitResult(at, face, pos, previous == null);
            }
            previous = pos;
        }
        return BlockHitResult.m_82426_(to, Direction.UP, new BlockPos((int) Math.floor(to.f_82479_), (int) Math.floor(to.f_82480_), (int) Math.floor(to.f_82481_)));
    }
}
