/*
 * Both overrides pass the block to c_2.c on pool; i passes 6 and j passes 2.
 */
package app.dispatch;

import S2.T_2;

import Z2.c_2;

public abstract class ExecutorDispatcher extends T_2 {
    public c_2 pool;

    @Override
    public final void i(x2.h_2 context, Runnable block) {
        c_2.c(this.pool, block, 6);
    }

    @Override
    public final void j(x2.h_2 context, Runnable block) {
        c_2.c(this.pool, block, 2);
    }
}
