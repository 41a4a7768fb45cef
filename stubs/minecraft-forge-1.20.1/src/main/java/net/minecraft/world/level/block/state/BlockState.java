// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: one value combination of a block's properties.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    public Block m_60734_() { return owner; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    /** getValues */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        T value = (T) values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.m_6908_().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return owner.m_49965_().state(changed);
    }

    public boolean m_60713_(Block block) { return owner == block; }

    /** getCollisionShape */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return owner.m_5939_(this, level, pos, CollisionContext.m_82749_()); }

    /**
     * True only for this one air block; in Minecraft cave air and void air count as air too.
     */
    public boolean m_60795_() { return owner == Blocks.f_50016_; }

    public boolean m_155947_() { return owner instanceof EntityBlock; }

    /** isRedstoneConductor: solid, occluding blocks conduct. */
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return !m_60795_() && owner.properties.occludes; }

    public boolean m_60807_() { return owner.m_7278_(this); }

    public int m_60674_(Level level, BlockPos pos) { return owner.m_6782_(this, level, pos); }

    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    public MenuProvider m_60750_(Level level, BlockPos pos) { return owner.m_7246_(this, level, pos); }

    /**
     * Prints the values as {name=value}; Minecraft prints them in square brackets after the block.
     */
    @Override public String toString() { return owner + values.toString(); }
}
