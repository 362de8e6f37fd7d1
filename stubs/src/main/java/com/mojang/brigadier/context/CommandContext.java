// Stand-in for Mojang's com.mojang.brigadier.context.CommandContext: only the members build_dim calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

/** What a running command sees: its source and the input. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Command<S> command;
    private final List<CommandNode<S>> nodes;

    public CommandContext(S source, String input, Command<S> command, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
        this.command = command;
        this.nodes = nodes;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public List<CommandNode<S>> getNodes() {
        return nodes;
    }
}
