package github.com.gengyoubo.mfcl.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import github.com.gengyoubo.mfcl.bridge.HostWorldAccess;
import github.com.gengyoubo.mfcl.bridge.UnmappedLegacyBlockException;

import java.util.Set;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.SlabType;

import org.junit.jupiter.api.Test;

class HostBlockMappingTest {
    /**
     * The mapping is built from exactly these legacy block keys.
     */
    private final HostBlockMapping mapping = new HostBlockMapping(Set.of("minecraft:stone", "minecraft:log",
            "minecraft:wool", "minecraft:stained_glass_pane", "minecraft:wooden_slab", "minecraft:double_wooden_slab",
            "minecraft:stone_stairs", "minecraft:quartz_block", "minecraft:grass", "minecraft:tallgrass"));

    @Test
    void mapsVanillaStatesToLegacyKeysAndMetadata() {
        // Axis X adds 4 and axis Z adds 8. The 9 on the second log block is 8 for Z plus 1 for
        // that block.
        assertEquals(new HostWorldAccess.Block("minecraft:log", 4),
                mapping.read(Blocks.f_49999_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.X)));
        assertEquals(new HostWorldAccess.Block("minecraft:log", 9),
                mapping.read(Blocks.f_50000_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.Z)));
        assertEquals(new HostWorldAccess.Block("minecraft:wool", 11), mapping.read(Blocks.f_50105_.m_49966_()));
        assertEquals(new HostWorldAccess.Block("minecraft:stained_glass_pane", 15), mapping.read(Blocks.f_50371_.m_49966_()));
        // The top half adds 8 to the slab's metadata.
        assertEquals(new HostWorldAccess.Block("minecraft:wooden_slab", 8),
                mapping.read(Blocks.f_50398_.m_49966_().m_61124_(BlockStateProperties.f_61397_, SlabType.TOP)));
        // A double slab becomes its own legacy key, with metadata 0.
        assertEquals(new HostWorldAccess.Block("minecraft:double_wooden_slab", 0),
                mapping.read(Blocks.f_50398_.m_49966_().m_61124_(BlockStateProperties.f_61397_, SlabType.DOUBLE)));
        // Facing west gives 1 and the top half adds 4, so 5.
        assertEquals(new HostWorldAccess.Block("minecraft:stone_stairs", 5), mapping.read(Blocks.f_50157_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.WEST).m_61124_(BlockStateProperties.f_61402_, Half.TOP)));
        // The pillar on axis Z is 4 here, not the 8 the logs use.
        assertEquals(new HostWorldAccess.Block("minecraft:quartz_block", 4),
                mapping.read(Blocks.f_50283_.m_49966_().m_61124_(BlockStateProperties.f_61365_, Direction.Axis.Z)));
        // The snowy property is not kept in the legacy metadata, so the result stays 0.
        assertEquals(new HostWorldAccess.Block("minecraft:grass", 0),
                mapping.read(Blocks.f_50440_.m_49966_().m_61124_(BlockStateProperties.f_61451_, true)));
        assertEquals(new HostWorldAccess.Block("minecraft:stone", 0), mapping.read(Blocks.f_50069_.m_49966_()));
    }

    @Test
    void newerBlocksHaveNoLegacyBlock() {
        // A state with no legacy counterpart throws instead of falling back to some block.
        assertThrows(UnmappedLegacyBlockException.class, () -> mapping.read(Blocks.f_152550_.m_49966_()));
    }
}
