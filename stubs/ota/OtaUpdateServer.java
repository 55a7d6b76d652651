/*
 * Stand-in for the OTA update host: the HTTPS server that publishes the signed update manifest and
 * the APK it names. It listens on the address of the app's configured manifest URL (loopback),
 * with a certificate it makes for that address, which trustOnDevice() makes the device trust. It
 * signs each manifest with the update key whose public half is the app's configured signing key,
 * and serves an APK file of exactly the size and SHA-256 that the manifest gives; the device
 * learns the package, version and signer inside that file through UpdateDevice.
 */
package ota;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public final class OtaUpdateServer implements Closeable {
    /** The update key (PKCS#8); its public half is the app's R.string.ota_signing_key. */
    private static final String UPDATE_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgEEtoqgc8hPNivVfDGY2evJtrKDZxKbPMzQoXYsKLnf"
            + "+hRANCAAThCpMAEWe9lE8pp7wDWlbidx0XzRrHlpdIIoTbBNDzHt0firUtODqnzjtmZI1uRGCd8/CNtyoonvdYitKsdL24";

    /** The certificate the published APKs are signed with (the release signer). */
    public final X509Certificate releaseSigner;
    private final X509Certificate tlsCertificate;
    private final HttpsServer server;
    private final String baseUrl;
    private volatile byte[] manifest = new byte[0];
    private volatile byte[] apk = new byte[0];
    /** Where the last published APK is served. */
    public volatile String apkUrl;

    /** Listens on the host and port of manifestUrl and serves the manifest at its path. */
    public OtaUpdateServer(String manifestUrl) throws Exception {
        URI uri = URI.create(manifestUrl);
        KeyPair tlsKey = ecKeyPair();
        tlsCertificate = selfSigned(tlsKey, uri.getHost(), true);
        releaseSigner = selfSigned(ecKeyPair(), "LanbeNo release", false);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("tls", tlsKey.getPrivate(), new char[0], new Certificate[] {tlsCertificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(keys, new char[0]);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 8);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        baseUrl = "https://" + uri.getHost() + ":" + uri.getPort();
        server.createContext(uri.getPath(), exchange -> send(exchange, manifest));
        server.createContext("/ota/apk/", exchange -> send(exchange, apk));
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Makes this JVM's HTTPS connections (the device's) trust this server's certificate. Both ends
     * take TLS from the default provider: under Robolectric that is Conscrypt, placed before the
     * JDK's own TLS, which then fails to start.
     */
    public void trustOnDevice() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ota", tlsCertificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * Builds an APK of apkSize bytes for packageName at versionCode, signed by releaseSigner, serves
     * it, and publishes a manifest for it valid from issuedAt to expiresAt, signed with signer (the
     * update key when null). Returns the APK's bytes.
     */
    public byte[] publish(String packageName, long versionCode, int apkSize, long issuedAt, long expiresAt,
            PrivateKey signer) throws Exception {
        byte[] file = new byte[apkSize];
        new SecureRandom().nextBytes(file);
        UpdateDevice.knowArchive(file, packageName, versionCode, releaseSigner.getEncoded());
        apkUrl = baseUrl + "/ota/apk/" + packageName + "-" + versionCode + ".apk";
        String payload = "{\"schema\":1,\"packageName\":\"" + packageName + "\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"" + versionCode + ".0\",\"minimumSdk\":26,\"apkUrl\":\"" + apkUrl
                + "\",\"apkSha256\":\"" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file))
                + "\",\"apkSizeBytes\":" + apkSize + ",\"issuedAtEpochSeconds\":" + issuedAt
                + ",\"expiresAtEpochSeconds\":" + expiresAt + ",\"releaseNotesEn\":\"Fixes\"}";
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer != null ? signer : KeyFactory.getInstance("EC")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(UPDATE_KEY))));
        signature.update(payload.getBytes(StandardCharsets.UTF_8));
        String envelope = "{\"schema\":1,\"payload\":" + quote(payload) + ",\"signature\":\""
                + Base64.getEncoder().encodeToString(signature.sign()) + "\"}";
        manifest = envelope.getBytes(StandardCharsets.UTF_8);
        apk = file;
        return file;
    }

    /** Serves other bytes at the published APK's address from now on. */
    public void replaceApk(byte[] bytes) {
        apk = bytes;
    }

    private static String quote(String json) {
        return "\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static KeyPair ecKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** A self-signed certificate for name; for a server, name is its IP address (the SAN). */
    private static X509Certificate selfSigned(KeyPair key, String name, boolean server) throws Exception {
        long now = System.currentTimeMillis();
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        tbs.setIssuer(new X500Name("CN=" + name));
        tbs.setSubject(new X500Name("CN=" + name));
        tbs.setStartDate(new Time(new Date(now - 3_600_000L)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getPublic().getEncoded()));
        tbs.setSignature(algorithm);
        if (server) {
            GeneralNames names = new GeneralNames(new GeneralName(GeneralName.iPAddress, name));
            tbs.setExtensions(new Extensions(new Extension(Extension.subjectAlternativeName, false,
                    new DEROctetString(names.getEncoded()))));
        }
        TBSCertificate body = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key.getPrivate());
        signature.update(body.getEncoded("DER"));
        ASN1EncodableVector certificate = new ASN1EncodableVector();
        certificate.add(body);
        certificate.add(algorithm);
        certificate.add(new DERBitString(signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(new DERSequence(certificate).getEncoded("DER")));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
