/*
 * Unchecked failure whose message starts with its MFCL error code; the bare code stays available
 * through code().
 */
package github.com.gengyoubo.mfcl.api;

/** Runtime failure carrying an MFCL error code. */
public final class LegacyAccessException extends IllegalStateException {

    private final String code;

    public LegacyAccessException(String code, String operation, Throwable cause) {
        super(code + ": " + operation, cause);
        this.code = code;
    }

    public String code() {
        return code;
    }
}
