package app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import graphics.CanvasSurface;
import graphics.CanvasUtils;

/**
 * A base ViewGroup that always has zero size and never participates in layout.
 */
public abstract class ZeroSizeViewGroup extends ViewGroup {

    public ZeroSizeViewGroup(Context context) {
        super(context);
    }

    /**
     * Draws a single child view onto the native canvas behind the given surface.
     */
    public final void drawChild(CanvasSurface canvas, View view, long drawingTime) {
        super.drawChild(CanvasUtils.nativeCanvas(canvas), view, drawingTime);
    }

    /**
     * Always reports zero measured dimensions.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Always reports no children.
     */
    @Override
    public int getChildCount() {
        return 0;
    }

    /**
     * No-op. Children are never laid out by this group.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    /**
     * No-op. Layout requests are not propagated.
     */
    @Override
    public final void requestLayout() {
    }

    /**
     * No-op, for the same reason as {@link #requestLayout()}.
     */
    @Override
    public final void forceLayout() {
    }

    /**
     * Returns null so that a child's invalidation is not passed further up the hierarchy.
     */
    @Override
    public final ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        return null;
    }

}
