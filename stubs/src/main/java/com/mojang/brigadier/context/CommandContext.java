// Stand-in for Mojang's com.mojang.brigadier.context.CommandContext: only the members build_dim calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

/** What a running command sees: its source and the command. */
public class CommandContext<S> {
    private final S source;
    private final Command<S> command;

    /**
     * The input and nodes are dropped here, and Brigadier keeps both.
     */
    public CommandContext(S source, String input, Command<S> command, List<CommandNode<S>> nodes) {
        this.source = source;
        this.command = command;
    }

    public S getSource() {
        return source;
    }

    public Command<S> getCommand() {
        return command;
    }
}
