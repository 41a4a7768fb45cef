// Stand-in for Minecraft 1.7.10's net.minecraft.inventory.InventoryCrafting: a crafting grid's stacks.
package net.minecraft.inventory;

import java.util.List;

import net.minecraft.item.ItemStack;

public class InventoryCrafting implements IInventory {
    private ItemStack[] field_70466_a;
    private final Container container;
    public final int width;

    public InventoryCrafting(Container container, int width, int height) {
        this.container = container;
        this.width = width;
        field_70466_a = new ItemStack[width * height];
    }

    @Override
    public int func_70302_i_() {
        return field_70466_a.length;
    }

    @Override
    public ItemStack func_70301_a(int slot) {
        return slot < field_70466_a.length ? field_70466_a[slot] : null;
    }

    @Override
    public void func_70299_a(int slot, ItemStack stack) {
        field_70466_a[slot] = stack;
    }

    /** Whether a stack fits a recipe ingredient: a stack (damage 32767 takes any), a list of stacks, or nothing; ore names match nothing here. */
    public static boolean fits(Object ingredient, ItemStack stack) {
        if (ingredient == null || stack == null) return ingredient == stack;
        if (ingredient instanceof List) {
            for (Object option : (List<?>) ingredient) if (fits(option, stack)) return true;
            return false;
        }
        if (!(ingredient instanceof ItemStack)) return false;
        ItemStack wanted = (ItemStack) ingredient;
        return wanted.func_77973_b() == stack.func_77973_b()
                && (wanted.func_77960_j() == 32767 || wanted.func_77960_j() == stack.func_77960_j());
    }

    /** Whether the grid holds a pattern of the given size (row by row) at some offset, the rest empty. */
    public boolean matches(Object[] pattern, int patternWidth, int patternHeight) {
        int height = field_70466_a.length / Math.max(1, width);
        for (int dx = 0; dx <= width - patternWidth; dx++) {
            for (int dy = 0; dy <= height - patternHeight; dy++) {
                boolean all = true;
                for (int slot = 0; slot < field_70466_a.length && all; slot++) {
                    int x = slot % width - dx, y = slot / width - dy;
                    Object wanted = x >= 0 && y >= 0 && x < patternWidth && y < patternHeight ? pattern[y * patternWidth + x] : null;
                    all = fits(wanted, field_70466_a[slot]);
                }
                if (all) return true;
            }
        }
        return false;
    }

    /** Whether the grid's stacks match the ingredients one to one, in any order. */
    public boolean matches(List<?> ingredients) {
        List<Object> left = new java.util.ArrayList<Object>(ingredients);
        for (ItemStack stack : field_70466_a) {
            if (stack == null) continue;
            int found = -1;
            for (int i = 0; i < left.size() && found < 0; i++) if (fits(left.get(i), stack)) found = i;
            if (found < 0) return false;
            left.remove(found);
        }
        return left.isEmpty();
    }

    @Override
    public ItemStack func_70298_a(int slot, int amount) {
        ItemStack stack = func_70301_a(slot);
        if (stack == null) return null;
        if (stack.field_77994_a <= amount) {
            func_70299_a(slot, null);
            return stack;
        }
        return stack.func_77979_a(amount);
    }

    @Override
    public int func_70297_j_() {
        return 64;
    }

    @Override
    public void func_70296_d() {}
}
