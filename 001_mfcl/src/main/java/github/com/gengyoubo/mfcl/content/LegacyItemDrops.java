/*
 * Runs a legacy action while intercepting the item entities it drops. Each drop becomes a modern
 * `ItemEntity` in the player's level with the legacy position, motion and converted stack, and the
 * player's id is set on it. The drops are spawned only through `afterCommit`, so an action whose
 * transaction does not commit does not add them.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyDeviceContainers;

import java.util.concurrent.Callable;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class LegacyItemDrops {
    static <T> T capture(ModernContentBridge content, Player player, Callable<T> action) throws Exception {
        return content.services().items().inLegacy(() -> LegacyDeviceContainers.withDrops(entity -> {
            Class<?> type = content.services().loader().loadClass("net.minecraft.entity.Entity");
            ItemStack stack = content.gameplayStack(content.services().items().snapshot(
                    entity.getClass().getMethod("func_92059_d").invoke(entity)));
            ItemEntity drop = new ItemEntity(player.m_9236_(), type.getField("field_70165_t").getDouble(entity),
                    type.getField("field_70163_u").getDouble(entity), type.getField("field_70161_v").getDouble(entity), stack);
            drop.m_20334_(type.getField("field_70159_w").getDouble(entity), type.getField("field_70181_x").getDouble(entity),
                    type.getField("field_70179_y").getDouble(entity));
            drop.m_32060_(); drop.m_32052_(player.m_20148_());
            content.afterCommit(player.m_9236_(), () -> player.m_9236_().m_7967_(drop));
        }, action));
    }
}
