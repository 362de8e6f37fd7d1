// Stand-in for Minecraft's net.minecraft.nbt.Tag: only the members build_dim calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A value in the NBT tree; the ids are those of the NBT wire format. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Used with {@code contains(key, type)}: any of the six number types. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** Writes the payload (without id and name) in the NBT wire format. */
    void write(DataOutput out) throws IOException;

    default String getAsString() {
        return toString();
    }
}
