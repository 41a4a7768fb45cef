/*
 * Builds, once per set of legacy block keys, a table from vanilla block paths to a legacy key and
 * base metadata. read then refines that base using the state's axis, slab and stair properties.
 * Entries come from the rename list, colored blocks, wood families, per-key variant lists and
 * finally identical names. putIfAbsent makes the first source win, so this order settles
 * conflicts. Only minecraft-namespace keys that are in the given set get entries.
 */
package github.com.gengyoubo.mfcl.content;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

/** Maps vanilla host block states back to legacy block keys and metadata (the reverse of HostStackMapping). */
final class HostBlockMapping {
    private static final Map<String, String> COLORED = Map.of("wool", "_wool", "stained_glass", "_stained_glass",
            "stained_glass_pane", "_stained_glass_pane", "stained_hardened_clay", "_terracotta", "carpet", "_carpet");
    private final Set<String> legacyBlockKeys;
    private final Map<String, HostWorldAccess.Block> byPath = new HashMap<>();

    HostBlockMapping(Set<String> legacyBlockKeys) {
        this.legacyBlockKeys = legacyBlockKeys;
        HostStackMapping.RENAMES.forEach((old, path) -> put(path, old, 0));
        COLORED.forEach((old, suffix) -> {
            for (int i = 0; i < HostStackMapping.COLORS.length; i++) put(HostStackMapping.COLORS[i] + suffix, old, i);
        });
        for (int i = 0; i < HostStackMapping.WOODS.length; i++) {
            String wood = HostStackMapping.WOODS[i];
            put(wood + "_planks", "planks", i);
            put(wood + "_sapling", "sapling", i);
            // The fifth and later woods go to the second log and leaves blocks, with the index
            // restarting; for example, index 5 gives log2 with metadata 5 & 3 = 1.
            put(wood + "_log", i < 4 ? "log" : "log2", i & 3);
            put(wood + "_leaves", i < 4 ? "leaves" : "leaves2", i & 3);
        }
        for (String key : legacyBlockKeys) {
            String[] variants = key.startsWith("minecraft:") ? HostStackMapping.variants(key.substring(10)) : null;
            if (variants != null) for (int i = 0; i < variants.length; i++) put(variants[i], key.substring(10), i);
        }
        for (String key : legacyBlockKeys) if (key.startsWith("minecraft:")) put(key.substring(10), key.substring(10), 0);
    }

    private void put(String path, String old, int metadata) {
        if (legacyBlockKeys.contains("minecraft:" + old)) byPath.putIfAbsent(path, new HostWorldAccess.Block("minecraft:" + old, metadata));
    }

    HostWorldAccess.Block read(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        // Blocks outside the minecraft namespace never match, even if their path is in the table.
        HostWorldAccess.Block base = id.m_135827_().equals("minecraft") ? byPath.get(id.m_135815_()) : null;
        if (base == null) throw new UnmappedLegacyBlockException("No legacy 1.7.10 block for " + id);
        String key = base.legacyKey();
        int metadata = base.metadata();
        if (state.m_61138_(BlockStateProperties.f_61365_)) {
            int axis = switch (state.m_61143_(BlockStateProperties.f_61365_)) { case Y -> 0; case X -> 1; case Z -> 2; };
            // The axis is added to the base metadata: quartz_block steps by 1 and other blocks
            // step by 4, so an X-axis log with base 1 gives 1 + 4 = 5.
            metadata += key.equals("minecraft:quartz_block") ? axis : axis * 4;
        }
        if (state.m_61138_(BlockStateProperties.f_61397_)) {
            SlabType type = state.m_61143_(BlockStateProperties.f_61397_);
            if (type == SlabType.TOP) metadata += 8;
            // A top slab adds 8, and a double slab switches to the double_ key and keeps the base
            // metadata.
            if (type == SlabType.DOUBLE) key = "minecraft:double_" + key.substring(10);
        }
        if (key.endsWith("_stairs") && state.m_61138_(BlockStateProperties.f_61374_)) {
            // Stairs replace the metadata entirely: east is 0, west 1, south 2 and any other
            // facing 3, plus 4 for the top half; for example, an upside-down west stair gives 5.
            metadata = switch (state.m_61143_(BlockStateProperties.f_61374_)) { case EAST -> 0; case WEST -> 1; case SOUTH -> 2; default -> 3; }
                    + (state.m_61143_(BlockStateProperties.f_61402_) == Half.TOP ? 4 : 0);
        }
        return new HostWorldAccess.Block(key, metadata);
    }
}
