package app.net.socks;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A counting semaphore of a fixed number of permits, shaped as kotlinx.coroutines' SemaphoreImpl,
 * whose permit counter and limit the bridge's accept loop (AcceptLoopContinuation) reads directly
 * to take a permit without waiting: AVAILABLE_PERMITS updates the free permits, limit is their number.
 */
public final class ClientPermits {
    public static final AtomicIntegerFieldUpdater<ClientPermits> AVAILABLE_PERMITS = AtomicIntegerFieldUpdater.newUpdater(ClientPermits.class, "availablePermits");
    public final int limit;
    private volatile int availablePermits;

    public ClientPermits(int permits) {
        this.limit = permits;
        this.availablePermits = permits;
    }

    /** Gives one permit back; more releases than permits taken is an error. */
    public void release() {
        int previous = AVAILABLE_PERMITS.getAndIncrement(this);
        if (previous >= limit) {
            int value;
            do {
                value = AVAILABLE_PERMITS.get(this);
            } while (value > limit && !AVAILABLE_PERMITS.compareAndSet(this, value, limit));
            throw new IllegalStateException("The number of released permits cannot be greater than " + limit);
        }
    }
}
