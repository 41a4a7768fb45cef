// Stand-in for CodeChickenLib's codechicken.lib.asm.ObfMapping: a class member's owner, name and descriptor; loading it
// reads the MCP mappings of a development environment, which a player's game (and MFCL) does not have.
package codechicken.lib.asm;

import java.io.File;

public class ObfMapping {
    public final String s_owner;
    public final String s_name;
    public final String s_desc;

    static {
        loadMCPRemapper();
    }

    public ObfMapping(String owner, String name, String desc) {
        this.s_owner = owner;
        this.s_name = name;
        this.s_desc = desc;
    }

    /** Reads the MCP mappings of the development workspace. */
    public static void loadMCPRemapper() {
        File mappings = new File("conf/fields.csv");
        if (!mappings.isFile()) throw new IllegalStateException("MCP mappings not found: " + mappings.getAbsolutePath());
    }
}
