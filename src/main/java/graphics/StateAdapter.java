/*
 * Answers l() by calling source.b() each time, storing no value itself.
 */
package graphics;

import b0.c_2;

import graphics.B_2;
import graphics.f_2;

public final class StateAdapter extends B_2 {
    public final f_2 source;

    public StateAdapter(f_2 source) {
        this.source = source;
    }

    @Override
    public final c_2 l() {
        return this.source.b();
    }
}
