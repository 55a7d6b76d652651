/*
 * A callback for a Compose button or dialog that sets the shared MutableState it was given to
 * false.
 */
package app.main;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Id 0: closes the start-up prompt (its flag set to false).
 */
public final class StateSetter implements Function0<Object> {
    public final MutableState state;
    public final int id;

    public StateSetter(MutableState state, int id) {
        this.state = state;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        // Writes the boxed FALSE because the MutableState here is raw; any composable reading it
        // then recomposes.
        this.state.setValue(Boolean.FALSE);
        return Unit.INSTANCE;
    }
}
