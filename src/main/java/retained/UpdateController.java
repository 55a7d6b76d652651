package retained;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * Holds the creation extras of the activity that the retained state belongs to, while that
 * activity lives (the activity fills it when empty and empties it when destroyed).
 */
public final class UpdateController {
    public CreationExtras session;
}
