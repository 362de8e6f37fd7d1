// Stand-in for Mojang's com.mojang.brigadier.exceptions.CommandSyntaxException: only the members build_dim calls.
package com.mojang.brigadier.exceptions;

/** A command that could not be parsed or run, with where in the input it failed. */
public class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.cursor = cursor;
    }

    /**
     * This gives a String here, while Brigadier gives a Message.
     */
    public String getRawMessage() {
        return super.getMessage();
    }

    public int getCursor() {
        return cursor;
    }
}
