// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.BlockStateProperties: the shared properties MFCL names.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    public static final EnumProperty<Direction.Axis> f_61365_ = EnumProperty.m_61587_("axis", Direction.Axis.class);
    /** A glass pane connection (set by the code on a pane). */
    public static final BooleanProperty f_61368_ = BooleanProperty.m_61465_("f_61368_");
    /** A fence connection (set by the code on a fence). */
    public static final BooleanProperty f_61369_ = BooleanProperty.m_61465_("f_61369_");
    public static final DirectionProperty f_61374_ = DirectionProperty.m_61549_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    public static final EnumProperty<SlabType> f_61397_ = EnumProperty.m_61587_("type", SlabType.class);
    public static final EnumProperty<Half> f_61402_ = EnumProperty.m_61587_("half", Half.class);
    public static final BooleanProperty f_61451_ = BooleanProperty.m_61465_("snowy");
}
