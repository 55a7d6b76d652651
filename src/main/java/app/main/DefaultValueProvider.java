package app.main;

import app.control.DeeNovaNoticeSerializer;
import app.pairing.FingerprintType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.internal.EnumsKt;

/**
 * Small value providers merged into one class and chosen by id: 0 is a no-op action (the
 * mandatory update prompt's dismiss), 12 is the clock in epoch seconds
 * (the control plane's), 13 the list serializer of control notices, 15 and 16 the tlsPinType
 * serializer of PairedHostProfile and PairingProfile, 17 FingerprintType's own serializer.
 */
public final class DefaultValueProvider implements Function0<Object> {
    public final int id;

    public DefaultValueProvider(int id) {
        this.id = id;
    }

    @Override
    public final Object invoke() {
        switch (this.id) {
            case 0:
                return Unit.INSTANCE;
            case 12:
                return System.currentTimeMillis() / 1000L;
            case 13:
                return BuiltinSerializersKt.ListSerializer(DeeNovaNoticeSerializer.INSTANCE);
            case 15:
            case 16:
                return FingerprintType.Companion.serializer();
            case 17:
                return EnumsKt.createSimpleEnumSerializer("com.lanbeno.protocol.FingerprintType", FingerprintType.values());
            default:
                throw new IllegalArgumentException("no value provider " + this.id);
        }
    }
}
