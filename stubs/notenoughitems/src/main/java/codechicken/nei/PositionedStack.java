// Stand-in for NEI's codechicken.nei.PositionedStack: one slot of a recipe, its possible stacks and its place.
package codechicken.nei;

import java.util.List;
import net.minecraft.item.ItemStack;

public class PositionedStack {
    public int relx;
    public int rely;
    public ItemStack[] items;
    public ItemStack item;

    /** A slot holding a stack, a list of stacks or an array of stacks. */
    public PositionedStack(Object object, int x, int y) {
        relx = x;
        rely = y;
        items = object instanceof ItemStack ? new ItemStack[] {(ItemStack) object}
                : object instanceof List ? ((List<?>) object).toArray(new ItemStack[0]) : (ItemStack[]) object;
        item = items[0];
    }
}
