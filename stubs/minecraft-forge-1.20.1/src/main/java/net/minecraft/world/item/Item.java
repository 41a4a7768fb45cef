// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Item: stack limit, durability and the use hooks MFCL overrides.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private Object renderProperties;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        initClient();
    }

    @Override public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }

    public int m_41462_() { return maxDamage; }

    /** canBeDepleted */
    public boolean m_41465_() { return maxDamage > 0; }

    /** getName: the translatable {@code item.<namespace>.<path>} of its registry id. */
    public Component m_7626_(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this);
        return Component.m_237115_("item." + id.m_135827_() + "." + id.m_135815_());
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {}

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public int m_8105_(ItemStack stack) { return 0; }

    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remaining) {}

    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {}

    /** Forge: client rendering extensions. */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    /** Forge: the client extensions the item gave at its construction. */
    public Object getRenderPropertiesInternal() { return renderProperties; }

    /** Forge: on the client, the item hands over its client extensions. */
    private void initClient() {
        if (FMLEnvironment.dist == Dist.CLIENT) initializeClient(properties -> renderProperties = properties);
    }

    /**
     * Gives the whole registry id, whereas vanilla gives only its path.
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;

        /** stacksTo */
        public Properties m_41487_(int size) {
            // No check against durability, whereas vanilla throws when a damageable item is given
            // a stack size.
            maxStackSize = size;
            return this;
        }

        /** durability: also limits the stack to one. */
        public Properties m_41503_(int damage) {
            maxDamage = damage;
            maxStackSize = 1;
            return this;
        }
    }
}
