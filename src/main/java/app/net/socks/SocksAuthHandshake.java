/*
 * Checks SOCKS5 credentials against a loopback server inside a coroutine: invoke builds a copy
 * through create and runs invokeSuspend immediately, so the exchange blocks the calling thread.
 * Both credentials are encoded as UTF-8 and length-checked. Three request and reply rounds follow
 * over a loopback connection to the given port, each reply read with SocketTools.readExactly. The
 * outer finally also zeroes the bytes when validation fails before any socket exists.
 */
package app.net.socks;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Runs a SOCKS5 method negotiation, a username/password authentication and a
 * preflight request on a temporary socket, failing with a [BridgeException]
 * on any unexpected reply.
 *
 * The socket is kept in [SocketTools.activeSockets] while in use, and the
 * encoded credentials are zeroed afterwards.
 */
public final class SocksAuthHandshake extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String username;
    public final String password;
    public final int port;

    public SocksAuthHandshake(String username, String password, int port, Continuation continuation) {
        super(2, continuation);
        this.username = username;
        this.password = password;
        this.port = port;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        SocksAuthHandshake handshake = (SocksAuthHandshake) create(coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        handshake.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation<?> continuation) {
        return new SocksAuthHandshake(this.username, this.password, this.port, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Charset charset = StandardCharsets.UTF_8;
        byte[] username = this.username.getBytes(charset);
        byte[] password = this.password.getBytes(charset);
        try {
            // Each length goes on the wire as a single byte, so only 1 to 255 bytes are accepted.
            // For example, a 3-byte name passes, while an empty or 256-byte one fails before any
            // socket is opened.
            if (1 > username.length || username.length >= 256)
                throw new BridgeException(ErrorKind.PROTOCOL, "Invalid SOCKS credential length");
            if (1 > password.length || password.length >= 256)
                throw new BridgeException(ErrorKind.PROTOCOL, "Invalid SOCKS credential length");
            Socket socket = new Socket();
            final int rawSocketPort = this.port;
            final Set activeSockets = SocketTools.activeSockets;
            activeSockets.add(socket);
            try {
                socket.setTcpNoDelay(true);
                // The 20-second read timeout bounds each readExactly; connect separately waits at
                // most 3 seconds.
                socket.setSoTimeout(20000);
                socket.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), rawSocketPort), 3000);
                InputStream input = socket.getInputStream();
                OutputStream output = socket.getOutputStream();
                // Greeting: version 5, one method offered, method 2 which is username/password.
                output.write(new byte[]{5, 1, 2});
                output.flush();

                byte[] greet = SocketTools.readExactly(input, 2);
                if (greet[0] != 5)
                    throw new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS version");
                // The server must choose method 2. Any other choice, including 0xFF for no
                // acceptable method, is reported as an authentication failure.
                if (greet[1] != 2)
                    throw new BridgeException(ErrorKind.AUTHENTICATION, "SOCKS authentication method rejected");
                // Sub-negotiation: version 1, then the username length and bytes, then the
                // password length and bytes. write(int) sends only the low byte, which the length
                // check keeps within 255.
                output.write(new byte[]{1, (byte) username.length});
                output.write(username);
                output.write(password.length);
                output.write(password);
                output.flush();
                byte[] auth = SocketTools.readExactly(input, 2);
                if (auth[0] != 1)
                    throw new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS auth version");
                // Status 0 means accepted; any other value counts as rejected credentials.
                if (auth[1] != 0)
                    throw new BridgeException(ErrorKind.AUTHENTICATION, "SOCKS credentials rejected");
                output.write(new byte[]{5, 2, 0, 1, 0, 0, 0, 0, 0, 0});
                output.flush();
                byte[] preflight = SocketTools.readExactly(input, 10);
                // Only a reply of version 5 with code 7, command not supported, passes, so a reply
                // granting the BIND fails as a protocol error. The 10-byte read matches a reply
                // carrying an IPv4 bound address.
                if (preflight[0] != 5 || preflight[1] != 7)
                    throw new BridgeException(ErrorKind.PROTOCOL, "Unexpected SOCKS preflight reply");
            } finally {
                activeSockets.remove(socket);
                try {
                    socket.close();
                } catch (Throwable ignored) {
                    ResultKt.createFailure(ignored);
                }
            }
        } catch (Throwable primary) {
            throw sneakyThrow(primary);
        } finally {
            Arrays.fill(username, (byte) 0);
            Arrays.fill(password, (byte) 0);
        }
        return Unit.INSTANCE;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
