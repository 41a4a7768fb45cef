// Stand-in for NEI's codechicken.nei.PositionedStack: one slot of a recipe, its possible stacks and its place.
package codechicken.nei;

import net.minecraft.item.ItemStack;

public class PositionedStack {
    public int relx;
    public int rely;
    public ItemStack[] items;
    public ItemStack item;

    /** A slot holding a stack. */
    public PositionedStack(Object object, int x, int y) {
        relx = x;
        rely = y;
        items = new ItemStack[] {(ItemStack) object};
        item = items[0];
    }
}
