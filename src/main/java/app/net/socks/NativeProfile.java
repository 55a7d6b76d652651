/*
 * Immutable tuning values for the native tunnel, compared by value over all four fields.
 * TunnelConfigWriter picks one per tunneled protocol and writes buffer as tcp-buffer-size, stack
 * as task-stack-size, and the two timeouts as connect-timeout and read-write-timeout.
 */
package app.net.socks;

public final class NativeProfile {
    public final int connectTimeout;

    public final int readTimeout;

    public final int stack;

    public final int buffer;
    /**
     * Arguments run buffer, stack, connect timeout, read timeout, which differs from the field
     * declaration order; for example (8192, 32768, 8000, 120000).
     */
    public NativeProfile(int bufferSize, int stackSize, int connectionTimeout, int readTimeout) {
        this.buffer = bufferSize;
        this.stack = stackSize;
        this.connectTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof NativeProfile) {
                NativeProfile other = (NativeProfile) o;
                if (buffer == other.buffer && stack == other.stack && connectTimeout == other.connectTimeout && readTimeout == other.readTimeout) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(buffer) * 31;
        result = B.e_2.b(stack, result, 31);
        result = B.e_2.b(connectTimeout, result, 31);
        return Integer.hashCode(readTimeout) + result;
    }

    @Override
    public final String toString() {
        return "NativeProfile(buffer=" + buffer + ", stack=" + stack + ", connectTimeout=" + connectTimeout + ", readTimeout=" + readTimeout + ")";
    }
}
