// Stand-in for Mojang's com.mojang.blaze3d.vertex.PoseStack: only the members build_dim calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A stack of 2D-relevant transforms (translation and scale). The stand-in GUI uses the top entry to place recorded
 * text; the z axis is kept only so the calls balance.
 */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() {
        stack.push(stack.peek().copy());
    }

    public void popPose() {
        if (stack.size() <= 1) {
            throw new IllegalStateException("popPose without pushPose");
        }
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        Pose p = stack.peek();
        p.x += x * p.sx;
        p.y += y * p.sy;
        p.z += z * p.sz;
    }

    public void scale(float x, float y, float z) {
        Pose p = stack.peek();
        p.sx *= x;
        p.sy *= y;
        p.sz *= z;
    }

    /** Screen x of a point given in the current pose. */
    public int transformX(float x) {
        Pose p = stack.peek();
        return Math.round(p.x + x * p.sx);
    }

    /** Screen y of a point given in the current pose. */
    public int transformY(float y) {
        Pose p = stack.peek();
        return Math.round(p.y + y * p.sy);
    }

    /** Horizontal scale of the current pose. */
    public float scaleX() {
        return stack.peek().sx;
    }

    private static final class Pose {
        float x;
        float y;
        float z;
        float sx;
        float sy;
        float sz;

        Pose(float x, float y, float z, float sx, float sy, float sz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.sx = sx;
            this.sy = sy;
            this.sz = sz;
        }

        Pose copy() {
            return new Pose(x, y, z, sx, sy, sz);
        }
    }
}
