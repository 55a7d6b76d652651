/*
 * Keeps the latest state and calls callback only when H2.k_2.a(old, new) returns false.
 */
package app.vpn.ui;

import app.vpn.ui.r_2;

public final class StateNode extends V.o_2 implements StateObserver {
    public G2.c_2 callback;
    public r_2 state;

    @Override
    public final void onStateChanged(r_2 state) {
        if (!H2.k_2.a(this.state, state)) {
            this.state = state;
            this.callback.l(state);
        }
    }
}
