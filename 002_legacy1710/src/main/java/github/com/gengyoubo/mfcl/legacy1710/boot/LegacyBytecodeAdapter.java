package github.com.gengyoubo.mfcl.legacy1710.boot;

/** Rewrites the bytecode of selected legacy classes. */
public interface LegacyBytecodeAdapter {
    /**
     * Class names are dotted, as in org.lwjgl.Sys.
     */
    boolean targets(String className);
    /**
     * Returns the rewritten class file.
     */
    byte[] adapt(String className, byte[] classfile);
}
