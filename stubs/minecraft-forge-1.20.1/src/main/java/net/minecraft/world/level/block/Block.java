// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: its states and the behaviour hooks MFCL calls or overrides.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private final StateDefinition<Block, BlockState> definition;
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        definition = builder.create(BlockState::new);
        defaultState = definition.any();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}

    public StateDefinition<Block, BlockState> m_49965_() { return definition; }

    public BlockState m_49966_() { return defaultState; }

    protected final void m_49959_(BlockState state) { defaultState = state; }

    @Override public Item m_5456_() { return BlockItem.BY_BLOCK.getOrDefault(this, Items.f_41852_); }

    /** getName: the translatable {@code block.<namespace>.<path>} of its registry id. */
    public Component m_49954_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return Component.m_237115_("block." + id.m_135827_() + "." + id.m_135815_());
    }

    public boolean m_7899_(BlockState state) { return false; }

    public boolean m_7278_(BlockState state) { return false; }

    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }

    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 0; }

    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 0; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }

    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int event, int data) { return false; }

    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return m_5940_(state, level, pos, context); }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}

    /** getDrops: its own item, if it has one. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // Always the block's own item; Minecraft rolls the block's loot table with these
        // parameters instead.
        return m_5456_() == Items.f_41852_ ? List.of() : List.of(new ItemStack(this));
    }

    /** playerWillDestroy */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}

    /** playerDestroy: the block's drops fall where it stood. */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, BlockEntity tile, ItemStack tool) {
        // Spawns stacks at the block centre; Minecraft also counts the block as mined, adds food
        // exhaustion and scatters the drops slightly.
        if (!(level instanceof ServerLevel server)) return;
        for (ItemStack stack : m_49869_(state, server, pos, tile))
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5, stack));
    }

    /** getDrops with the level and the block entity as loot parameters. */
    public static List<ItemStack> m_49869_(BlockState state, ServerLevel level, BlockPos pos, BlockEntity tile) {
        // Passes only the block entity; Minecraft also supplies the origin and the tool.
        return state.m_60734_().m_49635_(state, new LootParams.Builder(level).m_287286_(LootContextParams.f_81462_, tile));
    }

    /** isShapeFullBlock: one of its boxes fills the cube. */
    public static boolean m_49916_(VoxelShape shape) {
        // Needs one box covering the whole cube, so a cube split into several boxes is not full
        // here, though Minecraft compares the whole shape with the cube.
        return shape.m_83299_().stream().anyMatch(box -> box.minX() <= 0 && box.minY() <= 0 && box.minZ() <= 0
                && box.maxX() >= 1 && box.maxY() >= 1 && box.maxZ() >= 1);
    }

    @Override public String toString() { return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}"; }
}
