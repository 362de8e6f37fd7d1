// Stand-in for Mojang's com.mojang.brigadier.CommandDispatcher: only the members build_dim calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A literal-only command tree: words separated by single spaces; a node whose requirement fails for the
 * source is not visible to it.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /** Follows literal children word by word as far as they match. */
    public ParseResults<S> parse(StringReader command, S source) {
        StringReader reader = new StringReader(command);
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, reader.getCursor());
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            if (node != root) {
                if (reader.peek() != ' ') {
                    break;
                }
                reader.skip();
            }
            String word = reader.readUnquotedString();
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                errors.put(node, new CommandSyntaxException("Incorrect argument for command", command.getString(), start));
                reader.setCursor(start);
                break;
            }
            context.withNode(child);
            context.withCommand(child.getCommand());
            node = child;
        }
        return new ParseResults<>(context, reader, errors);
    }

    /** Runs a parsed command; throws when input was left over or the last node has no command. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Real Brigadier throws the parse error recorded for the failing node here when there is
        // exactly one; this stub always reports "Unknown or incomplete command" for leftover
        // input.
        if (parse.getReader().canRead()) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getReader().getString(),
                    parse.getReader().getCursor());
        }
        if (parse.getContext().getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getReader().getString(),
                    parse.getReader().getCursor());
        }
        return parse.getContext().getCommand().run(parse.getContext().build(parse.getReader().getString()));
    }
}
