// Stand-in for Forge 47: holds only what maidreform calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    /** The game directory: the folder that the system property fml.gamedir names, else the working directory. */
    public Path get() {
        return Path.of(System.getProperty("fml.gamedir", "")).toAbsolutePath();
    }
}
