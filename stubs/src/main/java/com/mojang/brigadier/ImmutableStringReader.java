// Stand-in for Mojang's com.mojang.brigadier.ImmutableStringReader: only the members build_dim calls.
package com.mojang.brigadier;

/** Read access to a command string and a cursor in it. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();

    char peek();
}
