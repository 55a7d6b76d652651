/*
 * Compose content for the start-up prompt's confirm button, built from the prompt's shown flag and
 * the activity and passed to StartupDialog's confirmButton slot. Each call either composes
 * StartupConfirmButton or reuses the previous output.
 */
package app.main;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import app.dialogs.DialogsKt;

import com.lanbeno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The start-up prompt's confirm button.
 */
public final class ConfirmButtonContent implements Function2<Object, Object, Object> {
    public final MutableState state;
    public final MainActivity activity;

    public ConfirmButtonContent(MutableState state, MainActivity activity) {
        this.state = state;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer c = (Composer) composer;
        // The low two bits equal to 2 mean the caller reports no change; only then, and only while
        // the composer is skipping, is the last output kept, otherwise the button is composed
        // again.
        if ((((Number) changed).intValue() & 3) != 2 || !c.getSkipping()) {
            DialogsKt.StartupConfirmButton(this.state, this.activity, c, 0);
        } else {
            c.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
