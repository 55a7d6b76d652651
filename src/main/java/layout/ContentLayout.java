package layout;

import android.view.ViewGroup;

/**
 * The layout of an activity's Compose content view (activity-compose keeps its own copy private).
 */
public final class ContentLayout {
    public static final ViewGroup.LayoutParams LAYOUT_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    private ContentLayout() {
    }
}
