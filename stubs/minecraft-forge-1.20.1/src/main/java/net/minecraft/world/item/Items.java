// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: the vanilla items MFCL names, registered under their
// vanilla id where the calling code makes clear which item it means, else under "minecraft:<field name>".
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item f_41852_ = register("air");
    /** Scanned as the original "minecraft:sand" metadata 1. */
    public static final Item f_41831_ = register("red_sand");
    /** Scanned as the original "minecraft:dirt". */
    public static final Item f_42329_ = register("dirt");
    /** Mapped to the original "minecraft:planks". */
    public static final Item f_42647_ = register("oak_planks");
    /** Given to the crucible, which hands back an empty bucket. */
    public static final Item f_42447_ = register("water_bucket");
    public static final Item f_42446_ = register("bucket");
    public static final Item f_41888_ = register("f_41888_");
    public static final Item f_42398_ = register("f_42398_");
    public static final Item f_42413_ = register("f_42413_");
    public static final Item f_42415_ = register("f_42415_");
    public static final Item f_42418_ = register("f_42418_");
    public static final Item f_42497_ = register("f_42497_");
    public static final Item f_42516_ = register("f_42516_");
    public static final Item f_42522_ = register("f_42522_");
    public static final Item f_42532_ = register("f_42532_");
    public static final Item f_42594_ = register("f_42594_");

    private Items() {}

    private static Item register(String id) { return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(new Item.Properties())); }
}
