package app.pairing;

/**
 * Holds the serializer lookup that readResponse uses to parse PairingResponse2.
 */
public final class PairingResponseCompanion {

    public final b3.a serializer() {
        return PairingResponseSerializer.INSTANCE;
    }
}
