package github.com.gengyoubo.mfcl.api;

/** Opaque handle to an object inside the legacy runtime. */
public interface LegacyObject {
    /**
     * A handle is only usable while its runtime is open.
     */
    String typeName();
}
