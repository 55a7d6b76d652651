package app.vpn.client;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread-safe boolean that is false unless constructed with true. isClear reports that it is
 * unset.
 */
public final class AtomicFlag {
    public final AtomicBoolean flag;

    public AtomicFlag() {
        this.flag = new AtomicBoolean(false);
    }

    public AtomicFlag(boolean value) {
        this.flag = new AtomicBoolean(value);
    }

    public final boolean isClear() {
        return !this.flag.get();
    }

    /** The name the recovery tasks use: the service is still meant to run (not stopping). */
    public final boolean isActive() {
        return isClear();
    }
}
