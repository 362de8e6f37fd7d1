// Stand-in helper (not a ModernGUI class): the text state shared by the stand-in's text fields
// (widget.TextFieldNode / framework EditBoxNode and the old client.gui ModernEntryField). It keeps a vanilla
// EditBox for editBox() and enforces the max length set on it.
package com.dtmpro621.moderngui.core;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Text held by a vanilla EditBox, typed into one character at a time. */
public final class TextInput {
    private int maxLength = 32;
    private final EditBox box;

    public TextInput(Component hint) {
        this.box = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 20, hint) {
            @Override
            public void setMaxLength(int length) {
                super.setMaxLength(length);
                maxLength = length;
                TextInput.this.set(getValue());
            }
        };
    }

    public EditBox editBox() {
        return box;
    }

    public String value() {
        String v = box.getValue();
        return v == null ? "" : v;
    }

    /** Sets the text, cut to the max length. */
    public void set(String text) {
        String v = text == null ? "" : text;
        if (v.length() > maxLength) {
            v = v.substring(0, maxLength);
        }
        if (!v.equals(box.getValue())) {
            box.setValue(v);
        }
    }

    public boolean isFocused() {
        return box.isFocused();
    }

    public void setFocused(boolean focused) {
        box.setFocused(focused);
    }

    /** Appends a printable character; false for control characters. */
    public boolean type(char c) {
        if (c < ' ' || c == 127) {
            return false;
        }
        set(value() + c);
        return true;
    }

    /** Removes the last character. */
    public void backspace() {
        String v = value();
        if (!v.isEmpty()) {
            set(v.substring(0, v.length() - 1));
        }
    }
}
