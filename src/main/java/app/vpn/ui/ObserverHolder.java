/*
 * The constructor stores the owner, the action task and the reference, and creates fresh observers
 * and pending collections; dirty starts false and is the only field that can be reassigned.
 */
package app.vpn.ui;

import G.n0_2;

import S2.b0_2;

import util.collect.I_2;
import util.collect.P_2;

import java.util.ArrayList;

public final class ObserverHolder {
    public boolean dirty;
    public final b0_2 owner;
    public final UiActionTask action;
    public final H.g reference;
    public final I_2 observers;
    public final I_2 pending;

    public ObserverHolder(b0_2 owner, UiActionTask action, n0_2 options, H.g reference) {
        this.owner = owner;
        this.action = action;
        this.reference = reference;
        int initialCapacity = P_2.a;
        this.observers = new I_2();
        this.pending = new I_2();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }
}
