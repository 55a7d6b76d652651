package managers;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.internal.GeneratedComponentManager;

import retained.UpdateController;

/**
 * An activity's component manager. The activity's own one ({@link #ComponentManager(ComponentActivity)})
 * serves the app's component and owns the one for what the activity keeps across configuration
 * changes, whose owner is the activity: {@link #lookup} gives that one's view model store, which
 * holds an {@link UpdateEntryPoint}.
 */
public final class ComponentManager {
    public final Object owner;
    public final Context context;

    public ComponentManager(ComponentActivity activity) {
        this(new ComponentManager(activity, activity), activity);
    }

    private ComponentManager(Object owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public final Object generatedComponent() {
        return ((GeneratedComponentManager) this.context.getApplicationContext()).generatedComponent();
    }

    public static ViewModelProvider lookup(Context context, ComponentActivity owner) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
                return (T) new UpdateEntryPoint(new UpdateController());
            }
        });
    }
}
