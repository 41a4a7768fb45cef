package github.com.gengyoubo.mfcl.api;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/** Converts values between host objects and legacy objects by type id. */
public interface LegacyMappings {
    /**
     * Type ids for the built-in mappings. register adds further ids, which supported() then
     * reports.
     */
    String ITEM_STACK = "mfcl:item_stack";
    String WORLD = "mfcl:world";

    Set<String> supported();

    Optional<LegacyObject> toLegacy(String type, Object hostObject);

    <H> Optional<H> toHost(String type, LegacyObject object, Class<H> hostType);

    /** Registers a custom mapping; closing the result removes it. */
    <H> AutoCloseable register(
            String type,
            Class<H> hostType,
            Function<H, LegacyObject> toLegacy,
            Function<LegacyObject, H> toHost);
}
