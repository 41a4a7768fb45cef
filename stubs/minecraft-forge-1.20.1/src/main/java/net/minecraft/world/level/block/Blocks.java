// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks: the vanilla blocks MFCL names, registered under
// their vanilla id where the calling code makes clear which block it means, else under "minecraft:<field name>".
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    private static Property<?>[] pending;

    public static final Block f_50016_ = register("air", with());
    public static final Block f_50069_ = register("stone", with());
    /**
     * A plain block with no properties, unlike Minecraft's lava, a liquid block with a level
     * property.
     */
    public static final Block f_49991_ = register("lava", with());
    public static final Block f_50127_ = register("snow_block", with());
    public static final Block f_50105_ = register("blue_wool", with());
    public static final Block f_49999_ = register("oak_log", with(BlockStateProperties.f_61365_));
    public static final Block f_50000_ = register("spruce_log", with(BlockStateProperties.f_61365_));
    public static final Block f_50283_ = register("quartz_pillar", with(BlockStateProperties.f_61365_));
    /**
     * One property, where Minecraft's fences have five.
     */
    public static final Block f_50132_ = register("oak_fence", with(BlockStateProperties.f_61369_));
    public static final Block f_50371_ = register("black_stained_glass_pane", with(BlockStateProperties.f_61368_));
    public static final Block f_50398_ = register("oak_slab", with(BlockStateProperties.f_61397_));
    /**
     * Only two properties, where Minecraft's stairs have four.
     */
    public static final Block f_50157_ = register("cobblestone_stairs", with(BlockStateProperties.f_61374_, BlockStateProperties.f_61402_));
    public static final Block f_50440_ = register("grass_block", with(BlockStateProperties.f_61451_));
    public static final Block f_152550_ = register("f_152550_", with());
    public static final Block f_220852_ = register("f_220852_", with());
    public static final Block f_49992_ = register("f_49992_", with());
    public static final Block f_50493_ = register("f_50493_", with());
    public static final Block f_50501_ = register("f_50501_", with());
    public static final Block f_50543_ = register("f_50543_", with());
    public static final Block f_50332_ = register("hopper", new HopperBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * No properties, unlike Minecraft's chest, which has facing, type and waterlogged.
     */
    public static final Block f_50087_ = register("chest", new Tile());
    /** A full-strength redstone power source. */
    public static final Block f_50330_ = register("redstone_block", new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override public boolean m_7899_(BlockState state) { return true; }

        @Override public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction side) { return 15; }
    });
    /** Opens a crafting menu. */
    public static final Block f_50091_ = register("crafting_table", new Block(BlockBehaviour.Properties.m_284310_()) {
        // Built without the table's level and position, which Minecraft's crafting table passes to
        // its menu.
        @Override public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
            return new SimpleMenuProvider((id, inventory, player) -> new CraftingMenu(id, inventory), Component.m_237115_("container.crafting"));
        }
    });

    private Blocks() {}

    private static Block with(Property<?>... properties) {
        pending = properties;
        return new Block(BlockBehaviour.Properties.m_284310_()) {
            @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(pending); }
        };
    }

    private static Block register(String id, Block block) { return BuiltInRegistries.f_256975_.register(new ResourceLocation(id), block); }

    private static final class Tile extends Block implements EntityBlock {
        Tile() { super(BlockBehaviour.Properties.m_284310_()); }

        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    }
}
