// Stand-in for Mojang's com.mojang.brigadier.tree.RootCommandNode: only the members build_dim calls.
package com.mojang.brigadier.tree;

/** The root of the command tree. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, s -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
