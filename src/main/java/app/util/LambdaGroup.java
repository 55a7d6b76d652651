package app.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.serialization.json.JsonBuilder;

/**
 * Merged lambdas; kind selects the body. Kind 17 configures the Json that reads the OTA manifest.
 */
public final class LambdaGroup implements Function1<Object, Object> {
    public final int kind;

    public LambdaGroup(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object argument) {
        // kind 17: fields that a newer manifest adds are skipped rather than refused
        ((JsonBuilder) argument).setIgnoreUnknownKeys(true);
        return Unit.INSTANCE;
    }
}
