// Stand-in for Forge 47's net.minecraftforge.forgespi.language.IModInfo: one mod's id, name and version.
package net.minecraftforge.forgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    ArtifactVersion getVersion();

    interface ModVersion {}
}
