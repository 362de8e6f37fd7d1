// Stand-in for Minecraft's net.minecraft.client.gui.narration.NarratableEntry: a marker here (no narrator).
package net.minecraft.client.gui.narration;

/** A screen element the narrator could read; the stand-in has no narrator, so this only marks the type. */
public interface NarratableEntry {
}
