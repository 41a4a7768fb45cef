// Stand-in for Forge 47's net.minecraftforge.client.ChunkRenderTypeSet: the render layers a block model uses.
package net.minecraftforge.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Collection<RenderType> types) { this.types = Set.copyOf(types); }

    public static ChunkRenderTypeSet of(Collection<RenderType> types) { return new ChunkRenderTypeSet(types); }

    public boolean contains(RenderType type) { return types.contains(type); }

    /** The layers in chunk building's order. */
    @Override public Iterator<RenderType> iterator() { return RenderType.m_110506_().stream().filter(types::contains).iterator(); }
}
