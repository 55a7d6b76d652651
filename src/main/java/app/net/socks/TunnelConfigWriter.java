package app.net.socks;

import app.proxy.ProxyConfig;
import java.nio.charset.StandardCharsets;

public abstract class TunnelConfigWriter {
    public static final kotlin.text.Regex pattern;

    public static byte[] buildConfig(ProxyConfig config) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(config, "config");
        NativeProfile profiles;
        int bufferSize;
        byte[] result;
        // Checks run in order: port (1 to 65535), username, password, then MTU (1280 to 1500); the
        // first to fail throws, and all share one message.
        if (1 <= config.socksPort && config.socksPort < 65536) {
            // Regex.matches requires the whole string to match, so credentials are 3 to 256
            // letters, digits, underscores or hyphens, and no quote or line break can reach the
            // single-quoted values below.
            if (pattern.matches(config.username)) {
                if (pattern.matches(config.password)) {
                    if (1280 <= config.vpnMtu && config.vpnMtu < 1501) {
                        // Profiles are keyed by enum ordinal, so reordering the protocol constants
                        // changes which profile each protocol gets; ordinal 1, for example, yields
                        // buffer 32768 and stack 65536.
                        switch (config.tunneledProtocol.ordinal()) {
                            case 0:
                                profiles = new NativeProfile(8192, 32768, 8000, 120000);
                                break;
                            case 1:
                                profiles = new NativeProfile(32768, 65536, 8000, 180000);
                                break;
                            case 2:
                                profiles = new NativeProfile(65536, 98304, 6000, 180000);
                                break;
                            default:
                                throw new kotlin.NoWhenBranchMatchedException();
                        }

                        bufferSize = profiles.buffer;
                        int i = profiles.stack;
                        int j = profiles.connectTimeout;
                        int k = profiles.readTimeout;
                        // trimIndent strips the common leading indentation and the blank first and
                        // last lines, leaving the block flush-left.
                        String string = kotlin.text.StringsKt.trimIndent("\n            tunnel:\n              mtu: " + config.vpnMtu + "\n              ipv4: 198.18.0.1\n              multi-queue: false\n            socks5:\n              address: '127.0.0.1'\n              port: " + config.socksPort + "\n              udp: 'tcp'\n              username: '" + config.username + "'\n              password: '" + config.password + "'\n            mapdns:\n              address: 198.18.0.2\n              port: 53\n              network: 240.0.0.0\n              netmask: 240.0.0.0\n              cache-size: 4096\n            misc:\n              task-stack-size: " + i + "\n              tcp-buffer-size: " + bufferSize + "\n              connect-timeout: " + j + "\n              read-write-timeout: " + k + "\n              log-level: warn\n              limit-nofile: 4096\n        ");
                        // Every interpolated value is a number or has passed the letters-digits
                        // pattern, so the resulting bytes are plain ASCII.
                        result = string.getBytes(StandardCharsets.UTF_8);
                        return result;
                    }

                    throw new IllegalArgumentException("Failed requirement.");
                }

                throw new IllegalArgumentException("Failed requirement.");
            }

            throw new IllegalArgumentException("Failed requirement.");
        }

        throw new IllegalArgumentException("Failed requirement.");
    }

    static {
        // Compiled once in the static initializer and shared by every buildConfig call.
        pattern = new kotlin.text.Regex("[A-Za-z0-9_-]{3,256}");
    }
}
