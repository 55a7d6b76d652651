package app.main;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.lanbeno.client.MainActivity;

/**
 * The activity's injection hook, run once its context is available: the activity takes the app's
 * component (it has no members to inject) and is marked injected.
 */
public final class ActivityEventListener implements OnContextAvailableListener {
    public final MainActivity activity;

    public ActivityEventListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onContextAvailable(Context context) {
        if (!this.activity.injected) {
            this.activity.injected = true;
            this.activity.generatedComponent();
        }
    }
}
