package github.com.gengyoubo.mfcl.api;

/** Modern Forge representations for 1.7.10 registry objects and identifiers. */
public interface LegacyHostRepresentations {
    /**
     * Both take a 1.7.10 registry key and return the host-side stack form.
     */
    LegacyStack item(String key);

    LegacyStack block(String key);

    /** Maps a 1.7 entity registry id to a host entity type id. */
    String entity(String id);
}
