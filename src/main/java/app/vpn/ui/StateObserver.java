/*
 * Implementers receive a new r_2 state through onStateChanged.
 */
package app.vpn.ui;

import app.vpn.ui.r_2;

public interface StateObserver extends t0.k_2 {
    void onStateChanged(r_2 state);
}
