package github.com.gengyoubo.mfcl.legacy1710;

/** Rejects item/block registration once the registration barrier has been sealed. */
public final class LegacyRegistrationSeal {
    private static boolean sealed;

    /**
     * Sealing is one-way. Synchronization guarantees that check() on any thread sees the seal.
     */
    public static synchronized void seal() {
        sealed = true;
    }

    public static synchronized void check() {
        if (sealed) {
            throw new IllegalStateException("Forge 1.7.10 registration barrier is closed; late item/block registration cannot enter modern registries");
        }
    }
}
