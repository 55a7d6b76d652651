/*
 * Holds the five values of an outgoing pairing request and exposes, through Companion, the
 * serializer that PairingFrameCodec.writeRequest encodes it with. Building a request goes through
 * the four-argument constructor, and the six-argument one takes the decoding path. equals,
 * hashCode and toString cover all five fields in declaration order.
 */
package app.pairing;

import kotlinx.serialization.internal.PluginExceptionsKt;
import java.util.Objects;


public final class PairingRequest {
    public static final PairingRequestCompanion Companion = new PairingRequestCompanion();
    public final int version;
    public final String sessionId;
    public final String pairingToken;
    public final String deviceId;
    public final String deviceName;

    /**
     * Fixes version at 1, the only version writeRequest accepts; the strings themselves are
     * checked only when the request is written.
     */
    public PairingRequest(String sessionId, String pairingToken, String deviceId, String deviceName) {
        version = 1;
        this.sessionId = sessionId;
        this.pairingToken = pairingToken;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    // Used by the serializer; seen has one bit per field read, bits 1-4 are required.
    public PairingRequest(int seen, int version, String sessionId, String pairingToken, String deviceId,
            String deviceName) {
        // 0x1e is binary 11110, the four string fields. For example seen = 0x0e, where deviceName
        // is absent, fails here and reports the missing fields through the library's missing-field
        // exception.
        if (30 != (seen & 0x1e)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 30, PairingRequestSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        // Bit 0 stands for version: when it is clear the field defaults to 1 instead of taking the
        // passed argument.
        if ((seen & 1) == 0) {
            this.version = 1;
        } else {
            this.version = version;
        }
        this.sessionId = sessionId;
        this.pairingToken = pairingToken;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingRequest)) {
            return false;
        }
        PairingRequest request = (PairingRequest) other;
        if (version != request.version) {
            return false;
        }
        if (!Objects.equals(sessionId, request.sessionId)) {
            return false;
        }
        if (!Objects.equals(pairingToken, request.pairingToken)) {
            return false;
        }
        if (!Objects.equals(deviceId, request.deviceId)) {
            return false;
        }
        if (!Objects.equals(deviceName, request.deviceName)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(version) * 31;
        result = (result + sessionId.hashCode()) * 31;
        result = (result + pairingToken.hashCode()) * 31;
        result = (result + deviceId.hashCode()) * 31;
        return deviceName.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "PairingRequest(version=" + version + ", sessionId=" + sessionId + ", pairingToken=" + pairingToken
                + ", deviceId=" + deviceId + ", deviceName=" + deviceName + ")";
    }
}
