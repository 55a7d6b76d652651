package screen;

import android.view.View;

import androidx.savedstate.SavedStateRegistryOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

/**
 * The saved state registry owner that a view's tree carries.
 */
public final class MainScreenKt {
    private MainScreenKt() {
    }

    public static SavedStateRegistryOwner getSavedStateRegistryOwner(View view) {
        return ViewTreeSavedStateRegistryOwner.get(view);
    }
}
