package com.rennetra.util.bubbleshowcase;

/**
 * Side of the bubble that carries its arrow, so the bubble sits on the opposite side of the
 * target: TOP puts the bubble below the target, BOTTOM above it, RIGHT to its left, LEFT to its
 * right.
 */
public enum ShowcaseAlignment {
    LEFT, RIGHT, TOP, BOTTOM
}
