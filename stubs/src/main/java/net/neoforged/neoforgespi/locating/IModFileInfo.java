// Stand-in for NeoForge's IModFileInfo: what the loader read about one mod file.
package net.neoforged.neoforgespi.locating;

public interface IModFileInfo {

    IModFile getFile();
}
