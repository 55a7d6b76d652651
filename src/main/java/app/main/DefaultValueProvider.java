package app.main;

import app.control.DeeNovaNoticeSerializer;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

/**
 * Small value providers merged into one class and chosen by id: 12 is the clock in epoch seconds
 * (the control plane's), 13 the list serializer of control notices.
 */
public final class DefaultValueProvider implements Function0<Object> {
    public final int id;

    public DefaultValueProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 12:
                return System.currentTimeMillis() / 1000L;
            case 13:
                return BuiltinSerializersKt.ListSerializer(DeeNovaNoticeSerializer.INSTANCE);
            default:
                throw new IllegalArgumentException("no value provider " + this.id);
        }
    }
}
