package a3;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * A counting semaphore of a fixed number of permits, shaped as kotlinx.coroutines' SemaphoreImpl,
 * whose permit counter and limit the bridge's accept loop (AcceptLoopContinuation) reads directly
 * to take a permit without waiting: g_2 updates the free permits, a_2 is the limit.
 */
public final class h_2 {
    public static final AtomicIntegerFieldUpdater<h_2> g_2 = AtomicIntegerFieldUpdater.newUpdater(h_2.class, "availablePermits");
    public final int a_2;
    private volatile int availablePermits;

    public h_2(int permits) {
        this.a_2 = permits;
        this.availablePermits = permits;
    }

    /** Gives one permit back; more releases than permits taken is an error. */
    public void release() {
        int previous = g_2.getAndIncrement(this);
        if (previous >= a_2) {
            int value;
            do {
                value = g_2.get(this);
            } while (value > a_2 && !g_2.compareAndSet(this, value, a_2));
            throw new IllegalStateException("The number of released permits cannot be greater than " + a_2);
        }
    }
}
