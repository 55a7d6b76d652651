package managers;

import androidx.lifecycle.ViewModel;

import retained.UpdateController;

/**
 * What an activity keeps across configuration changes: the holder of its creation extras. Cleared
 * with the activity for good.
 */
public final class UpdateEntryPoint extends ViewModel {
    public final UpdateController updateController;

    public UpdateEntryPoint(UpdateController updateController) {
        this.updateController = updateController;
    }

    @Override
    protected final void onCleared() {
        this.updateController.session = null;
    }
}
