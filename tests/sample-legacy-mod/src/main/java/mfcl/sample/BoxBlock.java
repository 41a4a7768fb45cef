/*
 * A block whose right-click opens GUI id 0. Handler builds a Menu over the clicked Tile on the
 * server, and a Screen over a second Menu on the client. Menu's slot order (box, main inventory,
 * hotbar) lets a box slot's index double as a button id. A press on the screen's button travels to
 * the server's Menu, which shift-clicks that box slot into the player's inventory and sends the
 * remaining count back as SlotChanged. The client only prints that count, and the Screen prints
 * its layout, clicks, slot-0 changes and closing to standard output.
 */
package mfcl.sample;

import cpw.mods.fml.common.network.IGuiHandler;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import io.netty.buffer.ByteBuf;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.StatCollector;
import net.minecraft.world.World;

/** A block with a nine-slot inventory, opened as a GUI; its buttons empty a slot and tell the client; it moves slot 0 into slot 8 slowly. */
final class BoxBlock extends Block {
    /**
     * Handler compares against this id and gives null for any other, so openGui and Handler must
     * use the same value.
     */
    static final int GUI = 0;

    BoxBlock() {
        super(Material.field_151576_e);
    }

    @Override
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
        player.openGui(SampleMod.instance, GUI, world, x, y, z);
        // Returning true marks the click as used, so the held item's own use does not follow.
        return true;
    }

    @Override
    public boolean hasTileEntity(int metadata) {
        return true;
    }

    @Override
    public TileEntity createTileEntity(World world, int metadata) {
        return new Tile();
    }

    /** The box's nine slots, saved by slot; every fourth update one item of slot 0 moves into slot 8. */
    public static final class Tile extends TileEntity implements IInventory {
        /**
         * Null marks an empty slot; indexes 0-8 match Menu's first nine slots and the button ids.
         */
        private final ItemStack[] slots = new ItemStack[9];
        private int updates;

        @Override
        public void func_145845_h() {
            // Only updates 4, 8, 12 and so on go further, and then only when slot 0 holds items
            // and slot 8 is empty or holds the same item and damage.
            if (++updates % 4 != 0 || slots[0] == null || slots[8] != null && !slots[8].func_77969_a(slots[0])) return;
            // Taking one item through func_70298_a empties slot 0 when its last item goes and
            // marks the tile changed.
            ItemStack moved = func_70298_a(0, 1);
            // An empty slot 8 takes the moved one-item stack itself; otherwise slot 8's count
            // grows by one in place.
            if (slots[8] == null) slots[8] = moved;
            else slots[8].field_77994_a++;
        }

        @Override public int func_70302_i_() { return slots.length; }
        @Override public ItemStack func_70301_a(int slot) { return slots[slot]; }
        @Override public void func_70299_a(int slot, ItemStack stack) { slots[slot] = stack; }
        @Override public int func_70297_j_() { return 64; }

        @Override
        public ItemStack func_70298_a(int slot, int amount) {
            if (slots[slot] == null) return null;
            // With 10 items and amount 1, the stack is split: 1 is returned and 9 stay. With 1
            // item and amount 1, the whole stack is returned and the slot set to null.
            ItemStack taken = slots[slot].field_77994_a <= amount ? slots[slot] : slots[slot].func_77979_a(amount);
            if (taken == slots[slot]) slots[slot] = null;
            func_70296_d();
            return taken;
        }

        @Override
        public void func_145839_a(NBTTagCompound tag) {
            super.func_145839_a(tag);
            // A key missing for a slot reads as empty, so a loaded tile never keeps an older stack
            // in a slot that was saved empty.
            for (int slot = 0; slot < slots.length; slot++)
                slots[slot] = tag.func_74764_b("slot" + slot) ? ItemStack.func_77949_a(tag.func_74775_l("slot" + slot)) : null;
        }

        @Override
        public void func_145841_b(NBTTagCompound tag) {
            super.func_145841_b(tag);
            // Empty slots write no key, which the read above turns back into null.
            for (int slot = 0; slot < slots.length; slot++)
                if (slots[slot] != null) tag.func_74782_a("slot" + slot, slots[slot].func_77955_b(new NBTTagCompound()));
        }
    }

    /** The box's slots above the player's inventory; shift-click moves between the two. */
    public static final class Menu extends Container {
        private final Tile box;
        private final EntityPlayer player;

        Menu(EntityPlayer player, Tile box) {
            this.box = box;
            this.player = player;
            // Indexes 0-8 are the box, 9-35 the player's main rows and 36-44 the hotbar, one
            // 18-pixel cell apart. Rows sit at y 50, 68 and 86, and the hotbar at 108.
            // func_82846_b and func_75140_a both rely on this order.
            for (int slot = 0; slot < 9; slot++) func_75146_a(new Slot(box, slot, 8 + slot * 18, 18));
            for (int row = 0; row < 3; row++)
                for (int column = 0; column < 9; column++) func_75146_a(new Slot(player.field_71071_by, 9 + row * 9 + column, 8 + column * 18, 50 + row * 18));
            for (int column = 0; column < 9; column++) func_75146_a(new Slot(player.field_71071_by, column, 8 + column * 18, 108));
        }

        @Override
        public boolean func_75145_c(EntityPlayer player) {
            // Every player passes, wherever they stand.
            return true;
        }

        @Override
        public ItemStack func_82846_b(EntityPlayer player, int index) {
            Slot slot = (Slot) field_75151_b.get(index);
            ItemStack stack = slot.func_75211_c();
            if (stack == null) return null;
            ItemStack before = stack.func_77946_l();
            // A box slot merges into indexes 9-44, starting from 44 (the hotbar's end); any other
            // slot merges into the box. Null, returned when nothing moved, ends the shift-click.
            if (!(index < 9 ? func_75135_a(stack, 9, 45, true) : func_75135_a(stack, 0, 9, false))) return null;
            // Merging shrank the stack in place; an emptied stack becomes null, and putting it
            // back marks the slot changed.
            slot.func_75215_d(stack.field_77994_a == 0 ? null : stack);
            return before;
        }

        /** Button n takes what box slot n holds into the player's inventory and tells the client. */
        @Override
        public boolean func_75140_a(EntityPlayer player, int id) {
            // Ids outside 0-8 or an empty slot are refused, so only a real move sends a message.
            if (id < 0 || id >= 9 || box.func_70301_a(id) == null) return false;
            // Box slots come first, so button n shift-clicks box slot n.
            func_82846_b(player, id);
            ItemStack left = box.func_70301_a(id);
            // Only a server-side player gets the message. The count is 0 when everything moved, or
            // what stayed behind when the player's slots were full.
            if (player instanceof EntityPlayerMP)
                SampleMod.CHANNEL.sendTo(new SlotChanged(id, left == null ? 0 : left.field_77994_a), (EntityPlayerMP) player);
            return true;
        }
    }

    /** The box's screen on the client; it tells what it is shown, and the client's box slot 0 whenever that changes. */
    public static final class Screen extends GuiContainer {
        private static final ResourceLocation TEXTURE = new ResourceLocation(SampleMod.ID, "textures/gui/box.png");
        private final Tile box;
        private ItemStack shown;

        Screen(Menu menu) {
            super(menu);
            box = menu.box;
            // The height must be set before initGui, which centres the screen with it: a screen
            // 240 high gives a top of (240 - 132) / 2 = 54.
            field_147000_g = 132;
        }

        @Override
        public void func_73866_w_() {
            // The super call computes guiLeft and guiTop first, and the button is placed from
            // them. A width of 427 and an xSize of 176 give a left of 125, so the button sits at x
            // 251. The button list is emptied before each initGui, so the button is added again on
            // every resize.
            super.func_73866_w_();
            field_146292_n.add(new GuiButton(0, field_147003_i + 126, field_147009_r + 4, 44, 12, "Empty"));
            System.out.println("Sample: box screen laid out at " + field_147003_i + " " + field_147009_r + " in " + field_146294_l + "x" + field_146295_m);
        }

        @Override
        public void func_73876_c() {
            // A copy is kept because stacks can change size in place, and comparing the live stack
            // with itself would never show a change.
            ItemStack slot = box.func_70301_a(0);
            // Equal stacks, including both null, leave nothing to print.
            if (ItemStack.func_77989_b(slot, shown)) return;
            shown = slot == null ? null : slot.func_77946_l();
            System.out.println("Sample: box screen shows slot 0 holding " + (slot == null ? 0 : slot.field_77994_a));
        }

        @Override
        protected void func_73864_a(int mouseX, int mouseY, int button) {
            System.out.println("Sample: box screen pressed at " + mouseX + " " + mouseY + " with button " + button);
            // Calling super keeps slot clicks and button presses working.
            super.func_73864_a(mouseX, mouseY, button);
        }

        /** Its button presses the menu's button 0, which empties slot 0. */
        @Override
        protected void func_146284_a(GuiButton button) {
            System.out.println("Sample: box screen button " + button.field_146127_k + " pressed");
            // Sends the window id and button id to the server, which calls func_75140_a on the
            // player's open Menu; this screen's only button has id 0, so it empties box slot 0.
            field_146297_k.field_71442_b.func_78756_a(field_147002_h.field_75152_c, button.field_146127_k);
        }

        @Override
        public void func_146281_b() {
            System.out.println("Sample: box screen closed");
        }

        /** Its background from the box's texture in the mod's jar. */
        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
            field_146297_k.func_110434_K().func_110577_a(TEXTURE);
            // Copies an xSize by 132 area from the texture's top-left corner to the screen's
            // corner.
            func_73729_b(field_147003_i, field_147009_r, 0, 0, field_146999_f, field_147000_g);
        }

        /** Its title. */
        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            // This layer is drawn with its origin at the screen's corner, so 8, 6 is relative to
            // it.
            field_146289_q.func_78276_b(StatCollector.func_74838_a("tile.mfclsample.box.name"), 8, 6, 4210752);
        }
    }

    /** Makes the box's menu on the server and its screen on the client. */
    public static final class Handler implements IGuiHandler {
        @Override
        public Object getServerGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
            // The Menu wraps the tile entity at the clicked position.
            return id == GUI ? new Menu(player, (Tile) world.func_147438_o(x, y, z)) : null;
        }

        @Override
        public Object getClientGuiElement(int id, EntityPlayer player, World world, int x, int y, int z) {
            // The client's Menu wraps the client world's own copy of the tile, whose slots the
            // container sync fills; that copy is the box the Screen reads.
            return id == GUI ? new Screen(new Menu(player, (Tile) world.func_147438_o(x, y, z))) : null;
        }
    }

    /** Sent to the player whose button emptied a box slot. */
    public static final class SlotChanged implements IMessage {
        int slot;
        int count;

        /**
         * FML's networking creates incoming messages with this no-argument constructor and then
         * calls fromBytes.
         */
        public SlotChanged() {}

        SlotChanged(int slot, int count) {
            this.slot = slot;
            this.count = count;
        }

        @Override
        public void fromBytes(ByteBuf buf) {
            // Each field is one signed byte, enough for slots 0-8 and counts up to 127; the read
            // order must match toBytes.
            slot = buf.readByte();
            count = buf.readByte();
        }

        @Override
        public void toBytes(ByteBuf buf) {
            buf.writeByte(slot);
            buf.writeByte(count);
        }
    }

    /** The client's side of {@link SlotChanged}. */
    public static final class SlotChangedHandler implements IMessageHandler<SlotChanged, IMessage> {
        @Override
        public IMessage onMessage(SlotChanged message, MessageContext ctx) {
            System.out.println("Sample: client sees box slot " + message.slot + " holding " + message.count);
            // Returning null sends no reply.
            return null;
        }
    }
}
