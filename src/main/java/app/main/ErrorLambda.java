/*
 * Compose content for the start-up prompt's dismiss button, passed to StartupDialog's
 * dismissButton slot; it shares the prompt's shown flag, which the button clears.
 */
package app.main;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;

import app.dialogs.DialogsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Id 0: the start-up prompt's dismiss button.
 */
public final class ErrorLambda implements Function2<Object, Object, Object> {
    public final MutableState state;
    public final int id;

    public ErrorLambda(MutableState state, int id) {
        this.state = state;
        this.id = id;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        Composer c = (Composer) composer;
        // Composes StartupDismissButton again unless the caller reports no change (low bits 2) and
        // the composer is skipping.
        if ((((Number) changed).intValue() & 3) != 2 || !c.getSkipping()) {
            DialogsKt.StartupDismissButton(this.state, c, 0);
        } else {
            c.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
