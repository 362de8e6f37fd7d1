// Stand-in for Minecraft's net.minecraft.ResourceLocationException: only the members build_dim calls.
package net.minecraft;

/** Thrown for a malformed resource location. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
