package com.rennetra.util.bubbleshowcase;

/**
 * Callbacks of one tour bubble. A tap on the target or on the bubble's skip/close action
 * dismisses the bubble first, then reports the tap.
 */
public interface TourActionListener {

    /** The bubble was added over the screen. */
    void onShown(BubbleShowcase showcase);

    /** The skip label or the close action was tapped. */
    void onSkip(BubbleShowcase showcase);

    /** The highlighted target view was tapped. */
    void onTargetClick(BubbleShowcase showcase);

    /** The bubble was removed, by any of its actions or a tap on the dimmed background. */
    void onHidden(BubbleShowcase showcase);
}
