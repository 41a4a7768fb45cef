package github.com.gengyoubo.mfcl.bridge;

/** A host block that has no legacy 1.7.10 counterpart. */
public final class UnmappedLegacyBlockException extends RuntimeException {
    public UnmappedLegacyBlockException(String message) {
        super(message);
    }
}
