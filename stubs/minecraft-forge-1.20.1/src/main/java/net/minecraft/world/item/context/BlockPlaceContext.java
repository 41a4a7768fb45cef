// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.context.BlockPlaceContext: places into the clicked air block or next to the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private static final int[][] STEPS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
    private final BlockPos pos;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        BlockPos clicked = context.m_8083_();
        int[] step = STEPS[context.m_43719_().ordinal()];
        pos = m_43725_().m_8055_(clicked).m_60795_() ? clicked : clicked.m_7918_(step[0], step[1], step[2]);
    }

    @Override public BlockPos m_8083_() { return pos; }
}
