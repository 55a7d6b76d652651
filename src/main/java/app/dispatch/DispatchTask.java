/*
 * Wraps a Runnable as a task: the submission time and blocking flag go to the superclass, and
 * run() only executes the wrapped block.
 */
package app.dispatch;

import S2.A_2;

import Z2.i_2;

public final class DispatchTask extends i_2 {
    public final Runnable block;

    public DispatchTask(Runnable block, long submissionTime, boolean blocking) {
        super(submissionTime, blocking);
        this.block = block;
    }

    @Override
    public final void run() {
        this.block.run();
    }

    @Override
    public final String toString() {
        // Produces text such as Task[Worker@<A_2.l result>, <field d>, Non-blocking], where the
        // inherited flag e picks the last label.
        StringBuilder sb = new StringBuilder("Task[");
        Runnable block = this.block;
        sb.append(block.getClass().getSimpleName());
        sb.append('@');
        sb.append(A_2.l(block));
        sb.append(", ");
        sb.append(this.d);
        sb.append(", ");
        sb.append(this.e ? "Blocking" : "Non-blocking");
        sb.append(']');
        return sb.toString();
    }
}
