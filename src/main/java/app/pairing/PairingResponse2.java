/*
 * Carries a decoded pairing response: the accept flag and message, plus a device ID, username and
 * session credential that may each be absent. Its one constructor takes a bit mask and is called
 * by PairingResponseSerializer.deserialize. PairingFrameCodec.readResponse then checks the values,
 * requiring the three optional strings only when accepted is true. equals and hashCode treat a
 * null optional field as a distinct value.
 */
package app.pairing;

import kotlinx.serialization.internal.PluginExceptionsKt;
import java.util.Objects;


public final class PairingResponse2 {
    public static final PairingResponseCompanion Companion = new PairingResponseCompanion();
    public final boolean accepted;
    public final String message;
    public final String deviceId;
    public final String username;
    public final String sessionCredential;

    // Used by the serializer; seen has one bit per field read, bits 0-1 are required.
    public PairingResponse2(int seen, boolean accepted, String message, String deviceId, String username,
            String sessionCredential) {
        if (3 != (seen & 3)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 3, PairingResponseSerializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.accepted = accepted;
        this.message = message;
        // Bits 2, 3 and 4 mark the optional strings, and a clear bit leaves the field null.
        // Example: a body holding only accepted and message gives seen = 3, so all three fields
        // are null.
        if ((seen & 4) == 0) {
            this.deviceId = null;
        } else {
            this.deviceId = deviceId;
        }
        if ((seen & 8) == 0) {
            this.username = null;
        } else {
            this.username = username;
        }
        if ((seen & 0x10) == 0) {
            this.sessionCredential = null;
        } else {
            this.sessionCredential = sessionCredential;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PairingResponse2)) {
            return false;
        }
        PairingResponse2 response = (PairingResponse2) other;
        if (accepted != response.accepted) {
            return false;
        }
        if (!Objects.equals(message, response.message)) {
            return false;
        }
        if (!Objects.equals(deviceId, response.deviceId)) {
            return false;
        }
        if (!Objects.equals(username, response.username)) {
            return false;
        }
        if (!Objects.equals(sessionCredential, response.sessionCredential)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // message is required by the mask check, so it is hashed directly, while absent optional
        // fields contribute 0.
        int result = (Boolean.hashCode(accepted) * 31 + message.hashCode()) * 31;
        String deviceId = this.deviceId;
        result = (result + (deviceId == null ? 0 : deviceId.hashCode())) * 31;
        String username = this.username;
        result = (result + (username == null ? 0 : username.hashCode())) * 31;
        String sessionCredential = this.sessionCredential;
        return result + (sessionCredential != null ? sessionCredential.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "PairingResponse(accepted=" + accepted + ", message=" + message + ", deviceId=" + deviceId
                + ", username=" + username + ", sessionCredential=" + sessionCredential + ")";
    }
}
