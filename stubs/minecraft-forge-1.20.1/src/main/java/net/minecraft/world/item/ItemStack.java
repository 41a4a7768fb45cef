// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemStack: keeps item, count and tag.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public int m_41613_() { return m_41619_() ? 0 : count; }

    public void m_41764_(int count) { this.count = count; }

    public void m_41769_(int by) { count += by; }

    public void m_41774_(int by) { count -= by; }

    public int m_41741_() { return m_41720_().m_41459_(); }

    public int m_41776_() { return m_41720_().m_41462_(); }

    /**
     * Ignores the Unbreakable tag, which makes vanilla report false.
     */
    public boolean m_41763_() { return !m_41619_() && item.m_41465_(); }

    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }

    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    public int m_41779_() { return m_41720_().m_8105_(this); }

    public boolean m_41782_() { return tag != null; }

    public CompoundTag m_41783_() { return tag; }

    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128441_(key) ? tag.m_128469_(key) : null; }

    public CompoundTag m_41698_(String key) {
        CompoundTag element = m_41737_(key);
        if (element == null) m_41784_().m_128365_(key, element = new CompoundTag());
        return element;
    }

    public boolean m_41788_() { return m_41737_("display") != null && m_41737_("display").m_128441_("Name"); }

    /** setHoverName: kept as the name's text. */
    public void m_41714_(Component name) { m_41698_("display").m_128359_("Name", name.getString()); }

    /**
     * The saved name is read back as literal text, whereas vanilla stores and parses it as JSON,
     * so styles and translations are lost here.
     */
    public Component m_41786_() { return m_41788_() ? Component.m_237113_(m_41737_("display").m_128461_("Name")) : m_41720_().m_7626_(this); }

    /** getTooltipLines: the name, then the item's own lines. */
    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>(List.of(m_41786_()));
        // Vanilla also adds lines such as enchantments, durability and, for advanced tooltips, the
        // item id; here only the name and the item's own lines come before the event.
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines, flag));
        return lines;
    }

    public InteractionResult m_41661_(UseOnContext context) { return m_41720_().m_6225_(context); }

    /** use */
    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }

    /** releaseUsing */
    public void m_41674_(Level level, LivingEntity living, int timeLeft) { m_41720_().m_5551_(this, level, living, timeLeft); }

    /** onUseTick */
    public void m_41731_(Level level, LivingEntity living, int remaining) { m_41720_().m_5929_(level, living, this, remaining); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** save: id, Count and tag. */
    public CompoundTag m_41739_(CompoundTag into) {
        into.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
        // Count is written as an int where vanilla writes a byte, so counts past 127 read back
        // whole here but not in vanilla.
        into.m_128405_("Count", m_41613_());
        if (tag != null) into.m_128365_("tag", tag.m_6426_());
        return into;
    }

    /** of: a stack read back from {@link #m_41739_}. */
    public static ItemStack m_41712_(CompoundTag saved) {
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(saved.m_128461_("id"))), saved.m_128451_("Count"));
        if (saved.m_128441_("tag")) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }

    public static boolean m_150942_(ItemStack a, ItemStack b) { return m_41656_(a, b) && Objects.equals(a.tag, b.tag); }

    /** matches: same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) { return m_150942_(a, b) && a.m_41613_() == b.m_41613_(); }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
