/*
 * Socket helpers: a process-wide set of registered sockets that closeAllSockets can shut at once,
 * and a reader that returns exactly n bytes or fails on an early end of stream.
 */
package app.net.socks;

import java.io.EOFException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SocketTools {
    public static final Set activeSockets = Collections.synchronizedSet(new LinkedHashSet());

    public static final Set getActiveSockets() {
        return activeSockets;
    }

    /**
     * Loops until n bytes are read: n = 0 returns an empty array, a negative n fails at
     * allocation, and the stream ending early throws EOFException. Exceptions leave through
     * sneakyThrow undeclared.
     */
    public static final byte[] readExactly(InputStream input, int n) {
        try {
            byte[] result;
            result = new byte[n];
            int offset = 0;
            while (offset < n) {
                int read = input.read(result, offset, n - offset);
                if (read < 0) {
                    throw new EOFException("Unexpected end of SOCKS preflight");
                }
                if (read <= 0) {
                    continue;
                }
                offset += read;
            }

            return result;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void closeAllSockets() {
        Iterable sockets;
        // Snapshot under the lock, close outside of it
        synchronized (activeSockets) {
            // Iterating a synchronizedSet requires holding its lock; the copy lets other threads
            // add or remove while the sockets are being closed.
            sockets = kotlin.collections.CollectionsKt.toList(activeSockets);
        }
        for (Object element : sockets) {
            // Each element is cast to Socket, so only Socket objects may be registered in this
            // set.
            Socket socket = (Socket) element;
            try {
                socket.close();
            } catch (Throwable e) {
                // Close errors are discarded so one failing socket does not stop the rest; closed
                // sockets are not removed from the set.
                kotlin.ResultKt.createFailure(e);
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
