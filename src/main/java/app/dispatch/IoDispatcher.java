/*
 * Shared dispatcher named Dispatchers.IO: i and j submit blocks through e_2.g.f.b and differ only
 * in the final flag, false versus true.
 */
package app.dispatch;

import S2.u_2;

import Z2.e_2;
import Z2.k_2;

public final class IoDispatcher extends u_2 {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void i(x2.h_2 context, Runnable block) {
        e_2.g.f.b(block, true, false);
    }

    @Override
    public final void j(x2.h_2 context, Runnable block) {
        e_2.g.f.b(block, true, true);
    }

    @Override
    public final u_2 m(int parallelism) {
        X2.a.a(parallelism);
        // A request at or above k_2.d returns this instance itself, and a smaller one goes to the
        // superclass.
        if (parallelism >= k_2.d) {
            return this;
        }
        return super.m(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
