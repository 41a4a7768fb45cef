// Stand-in for FML 1.7.10's cpw.mods.fml.common.registry.GameData: assigns ids and fills the block and item registries.
package cpw.mods.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;

public final class GameData {
    private GameData() {}

    /** Blocks take ids below 4096. */
    static void registerBlock(Block block, String name) {
        int id = 1;
        while (Block.field_149771_c.containsId(id)) id++;
        if (id >= 4096) throw new IllegalStateException("No free block id for " + name);
        Block.field_149771_c.add(id, name, block);
    }

    /** Block items share their block's id; other items take ids from 4096. */
    static void registerItem(Item item, String name) {
        int id;
        if (item instanceof ItemBlock) {
            id = Block.field_149771_c.func_148757_b(((ItemBlock) item).field_150939_a);
        } else {
            id = 4096;
            while (Item.field_150901_e.containsId(id)) id++;
        }
        Item.field_150901_e.add(id, name, item);
    }
}
