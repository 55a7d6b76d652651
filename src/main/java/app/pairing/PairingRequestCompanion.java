package app.pairing;

public final class PairingRequestCompanion {
    public final b3.a serializer() {
        return PairingRequestSerializer.INSTANCE;
    }
}
