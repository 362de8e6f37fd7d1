// Stand-in for Mojang's com.mojang.brigadier.context.CommandContextBuilder: only the members build_dim calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.List;

/** The context collected while parsing: source, matched nodes and the command to run. */
public class CommandContextBuilder<S> {
    private final CommandDispatcher<S> dispatcher;
    private final S source;
    private final List<CommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    /**
     * This stub ignores rootNode and start, but Brigadier keeps them as the context's root node
     * and the start of its string range.
     */
    public CommandContextBuilder(CommandDispatcher<S> dispatcher, S source, CommandNode<S> rootNode, int start) {
        this.dispatcher = dispatcher;
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public CommandDispatcher<S> getDispatcher() {
        return dispatcher;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node) {
        nodes.add(node);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, command, List.copyOf(nodes));
    }
}
