/*
 * Runs a right-click entirely inside services.items().inLegacy. It turns the snapshot into a
 * legacy ItemStack and gets a player actor from the tile services. It then calls the item's own
 * use methods reflectively. The reported stack is a fresh snapshot taken after use, so any count
 * or data change made by the item is carried back.
 */
package github.com.gengyoubo.mfcl.bridge;

/// Delegates right-click use to the legacy item itself, trying
/// `onItemUseFirst` before the regular use method.
public final class LegacyItemPlacement {
    private final LegacyServices services;

    /**
     * stack is null when the use left the stack's count at zero or below.
     */
    public record Result(boolean used, LegacyClientData.Stack stack) {}

    public LegacyItemPlacement(LegacyServices services) {
        this.services = services;
    }

    public Result use(Object world, LegacyTiles.Placer placer, LegacyClientData.Stack snapshot,
                      int x, int y, int z, int side, float hitX, float hitY, float hitZ)
            throws Exception {
        return services.items().inLegacy(() -> {
            var loader = services.loader();
            var itemType = loader.loadClass("net.minecraft.item.Item");
            var stackType = loader.loadClass("net.minecraft.item.ItemStack");
            var playerType = loader.loadClass("net.minecraft.entity.player.EntityPlayer");
            var worldType = loader.loadClass("net.minecraft.world.World");
            var stack = services.items().materialize(snapshot);
            var item = stackType.getMethod("func_77973_b").invoke(stack);
            var player = services.tiles().actor(world, placer, snapshot);
            var signature = new Class<?>[]{stackType, playerType, worldType, int.class,
                    int.class, int.class, int.class, float.class, float.class, float.class};
            var arguments = new Object[]{stack, player, world, x, y, z, side, hitX, hitY, hitZ};
            // func_77648_a is tried only when onItemUseFirst returns false. Both receive the same
            // argument array, in the order of the signature above.
            boolean used = (Boolean) itemType.getMethod("onItemUseFirst", signature)
                    .invoke(item, arguments);
            if (!used) {
                used = (Boolean) itemType.getMethod("func_77648_a", signature)
                        .invoke(item, arguments);
            }
            int count = stackType.getField("field_77994_a").getInt(stack);
            // For example, using the last of a stack takes the count from 1 to 0, which yields a
            // null stack rather than an empty snapshot.
            return new Result(used, count <= 0 ? null : services.items().snapshot(stack));
        });
    }
}
