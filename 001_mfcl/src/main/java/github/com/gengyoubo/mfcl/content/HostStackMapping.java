/*
 * Converts a legacy stack key and metadata into a host ItemStack for display. Generated host keys
 * are turned back into namespaced ids, and minecraft keys are rewritten through metadata tables or
 * a rename map. A result is kept only if the item registry knows the id; every other case gives
 * the empty stack.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.LegacyClientData;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Maps legacy item keys and metadata to modern host stacks for rendering. */
public final class HostStackMapping {
    /**
     * Indexed by legacy wood metadata. Planks and saplings use all six, log and leaves use 0-3,
     * and log2 and leaves2 use 4-5 through meta + 4.
     */
    static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak"};
    /**
     * Indexed by legacy colour metadata 0-15 for wool, stained glass, panes, terracotta and
     * carpet.
     */
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
            "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    /**
     * Used only after every metadata table has failed, and only for metadata 0 or damageable
     * items; e.g. minecraft:reeds with meta 0 becomes minecraft:sugar_cane.
     */
    static final Map<String, String> RENAMES = Map.ofEntries(
            Map.entry("mob_spawner", "spawner"), Map.entry("wooden_door", "oak_door"), Map.entry("reeds", "sugar_cane"),
            Map.entry("grass", "grass_block"), Map.entry("yellow_flower", "dandelion"), Map.entry("waterlily", "lily_pad"),
            Map.entry("nether_brick", "nether_bricks"), Map.entry("netherbrick", "nether_brick"), Map.entry("brick_stairs", "brick_stairs"),
            Map.entry("fireworks", "firework_rocket"), Map.entry("firework_charge", "firework_star"), Map.entry("fireball", "fire_charge"),
            Map.entry("slime", "slime_block"), Map.entry("noteblock", "note_block"), Map.entry("golden_apple", "golden_apple"),
            Map.entry("snow", "snow_block"), Map.entry("melon_block", "melon"), Map.entry("fence", "oak_fence"),
            Map.entry("fence_gate", "oak_fence_gate"), Map.entry("boat", "oak_boat"), Map.entry("sign", "oak_sign"),
            Map.entry("wooden_button", "oak_button"), Map.entry("wooden_pressure_plate", "oak_pressure_plate"),
            Map.entry("trapdoor", "oak_trapdoor"), Map.entry("speckled_melon", "glistering_melon_slice"),
            Map.entry("melon", "melon_slice"), Map.entry("snow_layer", "snow"), Map.entry("brick_block", "bricks"),
            Map.entry("stonebrick", "stone_bricks"), Map.entry("stone_stairs", "cobblestone_stairs"),
            Map.entry("hardened_clay", "terracotta"), Map.entry("double_plant", "sunflower"), Map.entry("deadbush", "dead_bush"),
            Map.entry("golden_rail", "powered_rail"), Map.entry("slime_ball", "slime_ball"), Map.entry("web", "cobweb"));

    private HostStackMapping() {}

    /**
     * The checks run in a fixed order and the first match wins. For example, log with meta 2 gives
     * birch_log, log2 with meta 1 gives WOODS[5] dark_oak_log, and wool with meta 14 gives
     * red_wool. A negative or too-large meta skips a table and falls through to the later rules.
     */
    public static ItemStack renderStack(LegacyClientData.Stack old) {
        String key = old.key();
        int meta = old.metadata();
        if (key.startsWith("mfcl_host:")) {
            // Removes the prefix and turns only the first slash into a colon, e.g. "mfcl_host:a/b"
            // gives "a:b".
            key = key.substring("mfcl_host:".length()).replaceFirst("/", ":");
        } else if (key.startsWith("minecraft:")) {
            String path = key.substring("minecraft:".length());
            if ((path.equals("planks") || path.equals("sapling")) && meta >= 0 && meta < WOODS.length) {
                path = WOODS[meta] + (path.equals("planks") ? "_planks" : "_sapling");
            } else if ((path.equals("log") || path.equals("leaves")) && meta >= 0 && meta < 4) {
                path = WOODS[meta] + (path.equals("log") ? "_log" : "_leaves");
            } else if ((path.equals("log2") || path.equals("leaves2")) && meta >= 0 && meta < 2) {
                path = WOODS[meta + 4] + (path.equals("log2") ? "_log" : "_leaves");
            } else if (path.equals("wool") && meta >= 0 && meta < COLORS.length) {
                path = COLORS[meta] + "_wool";
            } else if (path.equals("stained_glass") && meta >= 0 && meta < 16) {
                path = COLORS[meta] + "_stained_glass";
            } else if (path.equals("stained_glass_pane") && meta >= 0 && meta < 16) {
                path = COLORS[meta] + "_stained_glass_pane";
            } else if (path.equals("stained_hardened_clay") && meta >= 0 && meta < 16) {
                path = COLORS[meta] + "_terracotta";
            } else if (path.equals("carpet") && meta >= 0 && meta < 16) {
                path = COLORS[meta] + "_carpet";
            } else if (path.equals("golden_apple") && meta == 1) {
                path = "enchanted_golden_apple";
            } else if (path.equals("bed") && meta == 0) {
                path = "red_bed";
            } else if (variants(path) != null && meta >= 0 && meta < variants(path).length) {
                path = variants(path)[meta];
            } else if (meta == 0 || isDamageable(key)) {
                path = RENAMES.getOrDefault(path, path);
            } else {
                // Non-zero metadata with no table entry cannot be shown, so the empty stack is
                // returned.
                return ItemStack.f_41583_;
            }
            key = "minecraft:" + path;
        } else if (meta != 0) {
            return ItemStack.f_41583_;
        }
        // A null parse result is handled the same way as an unregistered id.
        ResourceLocation id = ResourceLocation.m_135820_(key);
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return ItemStack.f_41583_;
        // Counts of 0 or less are raised to 1, so the stack is never empty because of its count.
        ItemStack result = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), Math.max(1, old.count()));
        // The metadata becomes the damage value only on damageable items; otherwise it is dropped.
        if (result.m_41763_()) result.m_41721_(meta);
        return result;
    }

    /**
     * The array index is the legacy metadata, e.g. dye with meta 15 gives bone_meal. Null means
     * the name has no table, and renderStack then falls back to RENAMES.
     */
    static String[] variants(String key) {
        return switch (key) {
            case "dirt" -> new String[] {"dirt", "coarse_dirt", "podzol"};
            case "sand" -> new String[] {"sand", "red_sand"};
            case "sandstone" -> new String[] {"sandstone", "chiseled_sandstone", "cut_sandstone"};
            case "stonebrick" -> new String[] {"stone_bricks", "mossy_stone_bricks", "cracked_stone_bricks", "chiseled_stone_bricks"};
            case "monster_egg" -> new String[] {"infested_stone", "infested_cobblestone", "infested_stone_bricks",
                    "infested_mossy_stone_bricks", "infested_cracked_stone_bricks", "infested_chiseled_stone_bricks"};
            case "quartz_block" -> new String[] {"quartz_block", "chiseled_quartz_block", "quartz_pillar"};
            case "double_plant" -> new String[] {"sunflower", "lilac", "tall_grass", "large_fern", "rose_bush", "peony"};
            case "tallgrass" -> new String[] {"dead_bush", "grass", "fern"};
            case "red_flower" -> new String[] {"poppy", "blue_orchid", "allium", "azure_bluet", "red_tulip", "orange_tulip",
                    "white_tulip", "pink_tulip", "oxeye_daisy"};
            case "stone_slab" -> new String[] {"smooth_stone_slab", "sandstone_slab", "petrified_oak_slab", "cobblestone_slab",
                    "brick_slab", "stone_brick_slab", "nether_brick_slab", "quartz_slab"};
            case "wooden_slab" -> new String[] {"oak_slab", "spruce_slab", "birch_slab", "jungle_slab", "acacia_slab", "dark_oak_slab"};
            case "coal" -> new String[] {"coal", "charcoal"};
            case "fish" -> new String[] {"cod", "salmon", "tropical_fish", "pufferfish"};
            case "cooked_fished" -> new String[] {"cooked_cod", "cooked_salmon"};
            case "dye" -> new String[] {"ink_sac", "red_dye", "green_dye", "cocoa_beans", "lapis_lazuli", "purple_dye",
                    "cyan_dye", "light_gray_dye", "gray_dye", "pink_dye", "lime_dye", "yellow_dye", "light_blue_dye",
                    "magenta_dye", "orange_dye", "bone_meal"};
            case "skull" -> new String[] {"skeleton_skull", "wither_skeleton_skull", "zombie_head", "player_head", "creeper_head"};
            default -> null;
        };
    }

    /**
     * True only when the key parses, is registered, and a fresh stack of that item is damageable.
     */
    private static boolean isDamageable(String key) {
        ResourceLocation id = ResourceLocation.m_135820_(key);
        return id != null && BuiltInRegistries.f_257033_.m_7804_(id) && new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id)).m_41763_();
    }
}
