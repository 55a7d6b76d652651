/*
 * Writes pairing requests and reads pairing responses as length-prefixed JSON frames over byte
 * streams, with every field checked against length and alphabet rules on both sides. writeRequest
 * checks the request first, encodes it with JsonCodec.json, then writes magic, length and body in
 * one flushed pass. readResponse takes exactly one frame from the stream: magic byte by byte, the
 * 16-bit length, then the whole body. Only after that does it decode strict UTF-8, parse the JSON
 * and check the content. Bad outgoing requests raise IllegalArgumentException, while read failures
 * raise IOException or EOFException.
 */
package app.pairing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Pairing frames: a 4-byte magic, an unsigned 16-bit length and a UTF-8 JSON body.
 */
public abstract class PairingFrameCodec {
    public static final byte[] REQUEST_MAGIC = "PBP1".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] RESPONSE_MAGIC = "PBR1".getBytes(StandardCharsets.US_ASCII);

    public static void writeRequest(OutputStream output, PairingRequest request) throws IOException {
        if (request.version != 1) {
            throw new IllegalArgumentException("Unsupported pairing request version");
        }
        // The match covers the whole string: 22 to 128 letters, digits, underscores or hyphens, so
        // an empty ID, a 21-character ID, or one with spaces, '+', '/' or '=' fails.
        Pattern sessionIdPattern = Pattern.compile("[A-Za-z0-9_-]{22,128}");
        if (!sessionIdPattern.matcher(request.sessionId).matches()) {
            throw new IllegalArgumentException("Invalid session ID");
        }
        // Same alphabet with 43 to 256 characters, so a 42-character token fails.
        Pattern tokenPattern = Pattern.compile("[A-Za-z0-9_-]{43,256}");
        if (!tokenPattern.matcher(request.pairingToken).matches()) {
            throw new IllegalArgumentException("Invalid pairing token");
        }
        Pattern deviceIdPattern = Pattern.compile("[A-Za-z0-9_-]{22,128}");
        if (!deviceIdPattern.matcher(request.deviceId).matches()) {
            throw new IllegalArgumentException("Invalid device ID");
        }
        String deviceName = request.deviceName;
        // The length rule uses the trimmed name, 1 to 48 characters, so a name of only spaces
        // fails; the control-character scan below still runs over the untrimmed name.
        int trimmedLength = kotlin.text.StringsKt.trim(deviceName).toString().length();
        if (1 > trimmedLength || trimmedLength >= 49) {
            throw new IllegalArgumentException("Invalid device name");
        }
        for (int index = 0; index < deviceName.length(); index++) {
            if (Character.isISOControl(deviceName.charAt(index))) {
                throw new IllegalArgumentException("Invalid device name");
            }
        }
        String text = JsonCodec.json.encodeToString(PairingRequest.Companion.serializer(), request);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        // The limit is 1 to 4096 UTF-8 bytes, not characters, so the length always fits the
        // unsigned 16-bit field written below.
        if (1 > length || length >= 4097) {
            throw new IllegalArgumentException("Pairing frame is too large");
        }
        // The wrapper is flushed but not closed, so the caller's stream stays open for reading the
        // response.
        DataOutputStream stream = new DataOutputStream(output);
        stream.write(REQUEST_MAGIC);
        // writeShort emits the low 16 bits big-endian; a 300-byte body gives the length bytes 0x01
        // 0x2C.
        stream.writeShort(bytes.length);
        stream.write(bytes);
        stream.flush();
    }

    public static PairingResponse2 readResponse(InputStream input) throws IOException {
        byte[] magic = RESPONSE_MAGIC;
        int length = magic.length;
        int offset = 0;
        for (int index = 0; index < length; index++) {
            // read returns 0 to 255 or -1, so the expected byte is masked with 0xff before
            // comparing, and the first mismatch aborts the frame.
            int read = input.read();
            if (read < 0) {
                throw new EOFException("Unexpected end of SOCKS packet");
            }
            if (read != (magic[index] & 0xff)) {
                throw new IOException("Invalid pairing frame magic");
            }
        }
        // DataInputStream reads straight from input without buffering ahead, so the payload reads
        // below start right after the two length bytes.
        int frameLength = new DataInputStream(input).readUnsignedShort();
        if (1 > frameLength || frameLength >= 4097) {
            throw new IOException("Invalid pairing frame length");
        }
        if (frameLength < 0) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] payload = new byte[frameLength];
        // One read may return fewer bytes than asked for, so the loop keeps reading until the
        // buffer is full; a zero-byte read simply retries.
        while (offset < frameLength) {
            int read = input.read(payload, offset, frameLength - offset);
            if (read < 0) {
                throw new EOFException("Unexpected end of SOCKS packet");
            }
            if (read != 0) {
                offset += read;
            }
        }
        String text;
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            // REPORT makes bad byte sequences throw instead of being replaced with U+FFFD.
            CodingErrorAction action = CodingErrorAction.REPORT;
            text = decoder.onMalformedInput(action).onUnmappableCharacter(action).decode(ByteBuffer.wrap(payload))
                    .toString();
        } catch (Exception e) {
            throw new IOException("Pairing frame is not valid UTF-8", e);
        }
        Object parsed;
        try {
            parsed = JsonCodec.json.decodeFromString(PairingResponse2.Companion.serializer(), text);
        } catch (Exception e) {
            throw new IOException("Malformed pairing frame", e);
        }
        PairingResponse2 response = (PairingResponse2) parsed;
        int messageLength = response.message.length();
        if (1 > messageLength || messageLength >= 257) {
            throw new IOException("Invalid pairing response message");
        }
        // Only accepted responses carry the credentials that must be validated.
        if (response.accepted) {
            // A missing optional field becomes the empty string, which none of these patterns
            // accept, so an accepted response lacking any of the three values is rejected.
            String deviceId = response.deviceId == null ? "" : response.deviceId;
            Pattern deviceIdPattern = Pattern.compile("[A-Za-z0-9_-]{22,128}");
            if (!deviceIdPattern.matcher(deviceId).matches()) {
                throw new IOException("Invalid paired device ID");
            }
            String username = response.username == null ? "" : response.username;
            Pattern usernamePattern = Pattern.compile("[A-Za-z0-9_-]{3,255}");
            if (!usernamePattern.matcher(username).matches()) {
                throw new IOException("Invalid paired username");
            }
            String sessionCredential = response.sessionCredential != null ? response.sessionCredential : "";
            Pattern credentialPattern = Pattern.compile("[A-Za-z0-9_-]{43,256}");
            if (!credentialPattern.matcher(sessionCredential).matches()) {
                throw new IOException("Invalid session credential");
            }
        }
        return response;
    }
}
