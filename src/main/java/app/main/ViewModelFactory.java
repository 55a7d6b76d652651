package app.main;

import androidx.lifecycle.ViewModelProvider;

import com.lanbeno.client.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * The producers of MainActivity's view model, by id: 0 its factory (one that builds an
 * AndroidViewModel from the activity's application), 1 its store, 2 its creation extras.
 */
public final class ViewModelFactory implements Function0<Object> {
    public final MainActivity activity;
    public final int id;

    public ViewModelFactory(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return new ViewModelProvider.AndroidViewModelFactory(this.activity.getApplication());
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
