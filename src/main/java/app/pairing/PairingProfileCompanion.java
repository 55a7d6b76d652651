package app.pairing;

public final class PairingProfileCompanion {
    public final b3.a serializer() {
        return PairingProfileSerializer.INSTANCE;
    }
}
