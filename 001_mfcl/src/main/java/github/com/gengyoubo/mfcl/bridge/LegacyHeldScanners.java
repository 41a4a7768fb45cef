/*
 * Keeps scanners keyed by id in registration order and finds the single one that supports a given
 * item id. register() rejects a duplicate id and returns a handle that removes that exact scanner.
 * forItem() asks every scanner and fails if two claim the same item.
 */
package github.com.gengyoubo.mfcl.bridge;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Registry of held-item scanners; at most one scanner may claim an item. */
public final class LegacyHeldScanners {
    public interface Scanner {
        String id();
        boolean supports(String itemId);
        boolean completion(Object item);
        LegacyItemUse.Scan read(Object item) throws Exception;
        default String prompt(Object item) throws Exception { return null; }
        boolean complete(Object item, Object stack, Object world,
                         LegacyItemUse.Scan scan, String player) throws Exception;
    }

    private final Map<String, Scanner> scanners = new LinkedHashMap<>();

    public synchronized AutoCloseable register(Scanner scanner) {
        if (scanners.putIfAbsent(scanner.id(), scanner) != null) {
            throw new IllegalArgumentException("Held scanner already registered: " + scanner.id());
        }
        // Removes only while the id still maps to this scanner, so a stale handle cannot remove a
        // later scanner registered under the same id.
        return () -> { synchronized (this) { scanners.remove(scanner.id(), scanner); } };
    }

    public synchronized Optional<Scanner> forItem(String itemId) {
        Scanner selected = null;
        for (Scanner scanner : scanners.values()) {
            // Every scanner is asked even after a match, so an overlap throws rather than being
            // settled by order. No match yields an empty Optional.
            if (!scanner.supports(itemId)) continue;
            if (selected != null) {
                throw new IllegalStateException("Held scanners "
                        + selected.id() + " and " + scanner.id()
                        + " both claim " + itemId);
            }
            selected = scanner;
        }
        return Optional.ofNullable(selected);
    }
}
