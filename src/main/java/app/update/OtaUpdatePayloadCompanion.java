package app.update;

public final class OtaUpdatePayloadCompanion {
    /**
     * Always returns the single shared OtaUpdatePayloadSerializer instance.
     */
    public final b3.a serializer() {
        return OtaUpdatePayloadSerializer.INSTANCE;
    }
}
