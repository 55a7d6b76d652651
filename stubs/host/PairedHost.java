/*
 * Serves the tests at one address. Its three TCP listeners and the DNS socket each run on a daemon
 * thread, and every accepted connection runs on another with a 15 s read timeout. offer() puts in
 * a session that answerPairing removes on first use, whether it is accepted or not. An accepted
 * pairing adds to pairedDevices and logins, which answerSocks checks; wrong codes lower
 * attemptsLeft and set lockedUntil under the host's lock. A correct code is answered with a
 * freshly offered JSON profile, so code pairing ends in the same PBP1 exchange as an import.
 */
package host;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.util.BigIntegers;

/**
 * Stand-in for the paired host, the computer on the local network that the app pairs with (its
 * software cannot be had). It serves, on one address:
 * <ul>
 * <li>the six-digit code service on TCP port 1081: DNC1, the DNS1 challenge (salt, SRP-6a public
 * value B, expiry), DNP1 with the client's A and proof M1, and DNR1: refused with the wait and the
 * attempts left, or accepted with the host's proof M2 and a pairing profile encrypted with AES-GCM
 * under a key from the SRP session key (RFC 5054 3072-bit group, SHA-256, the identity
 * "D,Nova pairing v1");</li>
 * <li>the TLS pairing service on an ephemeral port, behind a self-signed certificate whose iPAddress
 * SAN is the address: one PBP1 request (session id, pairing token, device id, device name) per
 * connection, answered by PBR1 with the device's credentials when the session is offered and
 * unexpired, each session taken once;</li>
 * <li>on that same TLS port, SOCKS5 (RFC 1928) for the devices it paired: username/password login
 * (RFC 1929) with the credentials it gave them, CONNECT to loopback targets relayed both ways, and
 * {@code 05 07} (command not supported) to any other command;</li>
 * <li>the services a computer sharing its network gives its clients: DNS on UDP port 53, answering
 * A queries for the names in {@link #names} and NXDOMAIN for others, and a TCP listener on port
 * 443 that accepts each connection and closes it.</li>
 * </ul>
 * Profiles offered name this host and port, with the certificate's pin.
 */
public final class PairedHost implements Closeable {
    public static final int CODE_PORT = 1081;
    static final byte[] IDENTITY = "D,Nova pairing v1".getBytes(StandardCharsets.UTF_8);
    static final byte[] PROFILE_CONTEXT = "D,Nova six-digit pairing profile v1".getBytes(StandardCharsets.UTF_8);

    public final String address;
    public final X509Certificate certificate;
    /** The six-digit code the host shows. */
    public final String code;
    /** The device ids the host paired, oldest first. */
    public final List<String> pairedDevices = new CopyOnWriteArrayList<>();
    /** The SOCKS5 logins of the paired devices: username to session credential. */
    public final Map<String, String> logins = new ConcurrentHashMap<>();
    /** The host's DNS table, filled by the tests: name (lower case) to IPv4 address. */
    public final Map<String, String> names = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final ServerSocket codeServer;
    private final SSLServerSocket pairingServer;
    private final DatagramSocket dnsServer;
    private final ServerSocket port443Listener;
    private int attemptsLeft = 5;
    private long lockedUntil;

    private static final class Session {
        final String token;
        final long expiresAt;

        Session(String token, long expiresAt) {
            this.token = token;
            this.expiresAt = expiresAt;
        }
    }

    public PairedHost(String address) throws Exception {
        this.address = address;
        this.code = String.format("%06d", random.nextInt(1_000_000));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair keyPair = generator.generateKeyPair();
        this.certificate = selfSigned(keyPair, address);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        char[] password = "host".toCharArray();
        keyStore.setKeyEntry("host", keyPair.getPrivate(), password, new Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, random);
        this.pairingServer = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket();
        this.pairingServer.bind(new InetSocketAddress(address, 0));
        this.codeServer = new ServerSocket();
        this.codeServer.setReuseAddress(true);
        this.codeServer.bind(new InetSocketAddress(address, CODE_PORT));
        this.dnsServer = new DatagramSocket(new InetSocketAddress(address, 53));
        this.port443Listener = new ServerSocket();
        this.port443Listener.setReuseAddress(true);
        this.port443Listener.bind(new InetSocketAddress(address, 443));
        serve(codeServer, this::answerCode);
        serve(pairingServer, this::answerTls);
        // Accepts and closes each connection at once with nothing read or written, so a TLS
        // handshake on port 443 fails here; only that the port answers can be seen.
        serve(port443Listener, socket -> { });
        daemon(this::answerDns, "paired-host-dns");
    }

    public int pairingPort() {
        return pairingServer.getLocalPort();
    }

    /** The 64-hex SHA-256 pin of the certificate (spki false) or of its public key (spki true). */
    public String pin(boolean spki) throws Exception {
        byte[] encoded = spki ? certificate.getPublicKey().getEncoded() : certificate.getEncoded();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(encoded)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Offers a new pairing session and returns its profile as a lanbeno:// URI (version 2). */
    public String profileUri(String pinType, long validMillis) throws Exception {
        String[] session = offer(validMillis);
        return "lanbeno://connect?version=2&sessionId=" + session[0] + "&host=" + address + "&port=" + pairingPort()
                + "&pairingToken=" + session[1] + "&certificateFingerprint=" + pin(pinType.startsWith("SPKI"))
                + "&expiresAt=" + session[2] + "&tlsPinType=" + pinType;
    }

    /** Offers a new pairing session and returns its profile as JSON (version 2). */
    public String profileJson(String pinType, long validMillis) throws Exception {
        String[] session = offer(validMillis);
        return "{\"version\":2,\"sessionId\":\"" + session[0] + "\",\"host\":\"" + address + "\",\"port\":" + pairingPort()
                + ",\"pairingToken\":\"" + session[1] + "\",\"certificateFingerprint\":\"" + pin(pinType.startsWith("SPKI"))
                + "\",\"expiresAt\":" + session[2] + ",\"tlsPinType\":\"" + pinType + "\"}";
    }

    private String[] offer(long validMillis) {
        String sessionId = randomId(16);
        String token = randomId(32);
        long expiresAt = System.currentTimeMillis() + validMillis;
        sessions.put(sessionId, new Session(token, expiresAt));
        return new String[]{sessionId, token, Long.toString(expiresAt)};
    }

    private String randomId(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
    }

    private interface Handler {
        void answer(Socket socket) throws Exception;
    }

    private static void serve(ServerSocket server, Handler handler) {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket accepted = server.accept();
                    daemon(() -> {
                        try (Socket socket = accepted) {
                            socket.setSoTimeout(15000);
                            handler.answer(socket);
                        } catch (Exception e) {
                            // a broken connection ends only itself
                        }
                    }, "paired-host-" + server.getLocalPort() + "-" + accepted.getPort());
                } catch (IOException e) {
                    // closed
                }
            }
        }, "paired-host-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    private static void daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers each DNS query: the A record of a known name, no record for another type, else NXDOMAIN. */
    private void answerDns() {
        byte[] message = new byte[512];
        while (!dnsServer.isClosed()) {
            try {
                DatagramPacket query = new DatagramPacket(message, message.length);
                dnsServer.receive(query);
                StringBuilder name = new StringBuilder();
                int position = 12;
                for (int label = message[position]; label != 0; label = message[position]) {
                    name.append(name.length() == 0 ? "" : ".").append(new String(message, position + 1, label, StandardCharsets.US_ASCII));
                    position += 1 + label;
                }
                boolean typeA = message[position + 2] == 1;
                String value = names.get(name.toString().toLowerCase());
                // the header and the question, then the answer: a pointer to the question's name, A, IN, TTL 60, four bytes
                byte[] reply = Arrays.copyOf(message, position + 5 + (value != null && typeA ? 16 : 0));
                // Sets QR and RD with opcode 0 on every reply in this stub, unlike an RFC 1035
                // server, which copies the query's opcode and RD bit into the response.
                reply[2] = (byte) 0x81;
                reply[3] = (byte) (value == null ? 0x83 : 0x80);
                Arrays.fill(reply, 6, 12, (byte) 0);
                if (value != null && typeA) {
                    reply[7] = 1;
                    byte[] answer = {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4};
                    System.arraycopy(answer, 0, reply, position + 5, answer.length);
                    System.arraycopy(InetAddress.getByName(value).getAddress(), 0, reply, position + 17, 4);
                }
                dnsServer.send(new DatagramPacket(reply, reply.length, query.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // closed, or a malformed query left unanswered
            }
        }
    }

    /** The TLS port: SOCKS5 when the first byte is its version 5, else the pairing exchange. */
    private void answerTls(Socket socket) throws Exception {
        PushbackInputStream in = new PushbackInputStream(socket.getInputStream());
        int first = in.read();
        if (first < 0) {
            return;
        }
        in.unread(first);
        if (first == 5) {
            answerSocks(socket, in);
        } else {
            answerPairing(socket, in);
        }
    }

    private void answerSocks(Socket socket, InputStream input) throws Exception {
        DataInputStream in = new DataInputStream(input);
        OutputStream out = socket.getOutputStream();
        in.readUnsignedByte();
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        boolean userPassword = false;
        for (byte method : methods) {
            userPassword |= method == 2;
        }
        out.write(new byte[]{5, (byte) (userPassword ? 2 : 0xff)});
        out.flush();
        if (!userPassword || in.readUnsignedByte() != 1) {
            return;
        }
        byte[] user = new byte[in.readUnsignedByte()];
        in.readFully(user);
        byte[] password = new byte[in.readUnsignedByte()];
        in.readFully(password);
        String expected = logins.get(new String(user, StandardCharsets.UTF_8));
        boolean accepted = expected != null && expected.equals(new String(password, StandardCharsets.UTF_8));
        out.write(new byte[]{1, (byte) (accepted ? 0 : 1)});
        out.flush();
        if (!accepted) {
            return;
        }
        byte[] request = new byte[4];
        in.readFully(request);
        InetAddress target;
        if (request[3] == 1 || request[3] == 4) {
            byte[] raw = new byte[request[3] == 1 ? 4 : 16];
            in.readFully(raw);
            target = InetAddress.getByAddress(raw);
        } else if (request[3] == 3) {
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            target = InetAddress.getByName(new String(name, StandardCharsets.US_ASCII));
        } else {
            out.write(new byte[]{5, 8, 0, 1, 0, 0, 0, 0, 0, 0});
            return;
        }
        int port = in.readUnsignedShort();
        if (request[1] != 1) {
            out.write(new byte[]{5, 7, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            return;
        }
        if (!target.isLoopbackAddress()) {
            out.write(new byte[]{5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
            out.flush();
            return;
        }
        try (Socket upstream = new Socket()) {
            try {
                upstream.connect(new InetSocketAddress(target, port), 5000);
            } catch (IOException refused) {
                // Any failed connect, the 5 s timeout included, is answered 05 (refused) in this
                // stub; RFC 1928 also has 03, 04 and 06 for unreachable networks, unreachable
                // hosts and an expired TTL.
                out.write(new byte[]{5, 5, 0, 1, 0, 0, 0, 0, 0, 0});
                out.flush();
                return;
            }
            byte[] bound = upstream.getLocalAddress().getAddress();
            int boundPort = upstream.getLocalPort();
            out.write(new byte[]{5, 0, 0, 1, bound[0], bound[1], bound[2], bound[3], (byte) (boundPort >> 8), (byte) boundPort});
            out.flush();
            socket.setSoTimeout(0);
            Thread back = new Thread(() -> pump(upstream, socket), "paired-host-socks-back");
            back.setDaemon(true);
            back.start();
            pump(in, upstream);
            back.join();
        }
    }

    /** Copies one way until the end, then passes the end on (half close). */
    private static void pump(Socket from, Socket to) {
        try {
            pump(from.getInputStream(), to);
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void pump(InputStream from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int count;
            while ((count = from.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            try {
                to.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void answerCode(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        expectMagic(in, "DNC1");
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        SRP6VerifierGenerator verifiers = new SRP6VerifierGenerator();
        verifiers.init(SRP6StandardGroups.rfc5054_3072, new SHA256Digest());
        BigInteger verifier = verifiers.generateVerifier(salt, IDENTITY, code.getBytes(StandardCharsets.US_ASCII));
        SRP6Server srp = new SRP6Server();
        srp.init(SRP6StandardGroups.rfc5054_3072, verifier, new SHA256Digest(), random);
        out.write("DNS1".getBytes(StandardCharsets.US_ASCII));
        out.writeByte(salt.length);
        out.write(salt);
        writeField(out, BigIntegers.asUnsignedByteArray(srp.generateServerCredentials()));
        out.writeLong(System.currentTimeMillis() + 120_000);
        out.flush();
        expectMagic(in, "DNP1");
        BigInteger clientPublic = new BigInteger(1, readField(in));
        BigInteger clientProof = new BigInteger(1, readField(in));
        out.write("DNR1".getBytes(StandardCharsets.US_ASCII));
        synchronized (this) {
            long wait = lockedUntil - System.currentTimeMillis();
            boolean proven = false;
            if (attemptsLeft > 0 && wait <= 0) {
                srp.calculateSecret(clientPublic);
                proven = srp.verifyClientEvidenceMessage(clientProof);
                if (!proven) {
                    attemptsLeft--;
                    wait = 1000L * (5 - attemptsLeft);
                    lockedUntil = System.currentTimeMillis() + wait;
                }
            }
            if (!proven) {
                out.writeBoolean(false);
                out.writeInt((int) Math.max(wait, 0));
                out.writeByte(attemptsLeft);
                out.flush();
                return;
            }
        }
        byte[] serverProof = BigIntegers.asUnsignedByteArray(srp.calculateServerEvidenceMessage());
        byte[] key = BigIntegers.asUnsignedByteArray(32, srp.calculateSessionKey());
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(PROFILE_CONTEXT);
        byte[] aesKey = sha256.digest(key);
        byte[] nonce = new byte[12];
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(PROFILE_CONTEXT);
        byte[] ciphertext = cipher.doFinal(profileJson("CERTIFICATE_SHA256", 300_000).getBytes(StandardCharsets.UTF_8));
        out.writeBoolean(true);
        writeField(out, serverProof);
        out.writeByte(nonce.length);
        out.write(nonce);
        writeField(out, ciphertext);
        out.flush();
    }

    private void answerPairing(Socket socket, InputStream input) throws Exception {
        DataInputStream in = new DataInputStream(input);
        expectMagic(in, "PBP1");
        JsonObject request = (JsonObject) Json.Default.parseToJsonElement(new String(readField(in), StandardCharsets.UTF_8));
        String sessionId = text(request, "sessionId");
        String deviceId = text(request, "deviceId");
        Session session = sessionId == null ? null : sessions.remove(sessionId);
        String answer;
        if (session == null || session.expiresAt <= System.currentTimeMillis()
                || !session.token.equals(text(request, "pairingToken")) || deviceId == null || text(request, "deviceName") == null) {
            answer = "{\"accepted\":false,\"message\":\"Pairing session is not valid\"}";
        } else {
            pairedDevices.add(deviceId);
            String username = "device-" + deviceId.substring(0, 8);
            String credential = randomId(32);
            logins.put(username, credential);
            answer = "{\"accepted\":true,\"message\":\"Paired\",\"deviceId\":\"" + deviceId + "\",\"username\":\""
                    + username + "\",\"sessionCredential\":\"" + credential + "\"}";
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write("PBR1".getBytes(StandardCharsets.US_ASCII));
        writeField(out, answer.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element instanceof JsonPrimitive && ((JsonPrimitive) element).isString() ? ((JsonPrimitive) element).getContent() : null;
    }

    private static void expectMagic(DataInputStream in, String magic) throws IOException {
        byte[] read = new byte[4];
        in.readFully(read);
        if (!Arrays.equals(read, magic.getBytes(StandardCharsets.US_ASCII))) {
            throw new IOException("Expected " + magic);
        }
    }

    private static byte[] readField(DataInputStream in) throws IOException {
        byte[] field = new byte[in.readUnsignedShort()];
        in.readFully(field);
        return field;
    }

    private static void writeField(DataOutputStream out, byte[] field) throws IOException {
        out.writeShort(field.length);
        out.write(field);
    }

    private static X509Certificate selfSigned(KeyPair keyPair, String address) throws Exception {
        X500Name name = new X500Name("CN=LanbeNo paired host stand-in");
        long now = System.currentTimeMillis();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(now));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(now - 60_000)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000)));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        extensions.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, address)));
        extensions.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
        tbs.setExtensions(extensions.generate());
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(certificate.getEncoded(ASN1Encoding.DER));
        byte[] der = new DERSequence(new ASN1Encodable[]{certificate, algorithm, new DERBitString(signature.sign())})
                .getEncoded(ASN1Encoding.DER);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    @Override
    public void close() throws IOException {
        codeServer.close();
        pairingServer.close();
        dnsServer.close();
        port443Listener.close();
    }
}
