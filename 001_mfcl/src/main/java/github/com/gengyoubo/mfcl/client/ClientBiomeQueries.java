/*
 * Looks up a biome key for a block position on the client by passing the current client level and
 * the position to the shared host query.
 */
package github.com.gengyoubo.mfcl.client;

import github.com.gengyoubo.mfcl.content.HostBiomeQueries;

import net.minecraft.client.Minecraft;

public final class ClientBiomeQueries {
    private ClientBiomeQueries(){}
    /**
     * If no client level is loaded, this throws IllegalStateException instead of passing a null
     * level to the host query.
     */
    public static String key(net.minecraft.core.BlockPos pos){var level=Minecraft.m_91087_().f_91073_;if(level==null)throw new IllegalStateException("No client level for biome rendering");return HostBiomeQueries.key(level,pos);}
}
