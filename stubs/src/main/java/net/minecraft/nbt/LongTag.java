// Stand-in for Minecraft's net.minecraft.nbt.LongTag: only the members build_dim calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** A long number tag. */
public final class LongTag extends NumericTag {
    private final long value;

    private LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        // Always a new object; the game shares cached instances for small values.
        return new LongTag(value);
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public LongTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
