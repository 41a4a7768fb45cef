// Stand-in for NEI's codechicken.nei.ItemList: every item stack the item panel lists, enumerated in the background.
package codechicken.nei;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public final class ItemList {
    public static volatile List<ItemStack> items = new ArrayList<ItemStack>();
    public static final RestartableTask loadItems = new RestartableTask("NEI Item Loading") {
        @Override
        public void execute() {
            List<ItemStack> found = new ArrayList<ItemStack>();
            for (Object entry : Item.field_150901_e) {
                Item item = (Item) entry;
                List<ItemStack> variants = new ArrayList<ItemStack>();
                for (CreativeTabs tab : item.getCreativeTabs()) item.func_150895_a(item, tab, variants);
                if (variants.isEmpty()) variants.add(new ItemStack(item, 1, 0));
                for (ItemStack variant : variants) {
                    boolean seen = false;
                    for (ItemStack known : found) seen |= known.func_77969_a(variant);
                    if (!seen) found.add(variant);
                }
            }
            items = found;
        }
    };

    private ItemList() {}

    /** Enumerates the items anew. */
    public static void loadItems() {
        loadItems.restart();
    }
}
