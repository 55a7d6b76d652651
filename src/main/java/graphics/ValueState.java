/*
 * Holds one fixed c_2 and returns it from l(); equality compares values through k_2.a.
 */
package graphics;

import b0.c_2;

import graphics.B_2;

import H2.k_2;

public final class ValueState extends B_2 {
    public final c_2 value;

    public ValueState(c_2 value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ValueState)) return false;
        ValueState that = (ValueState) other;
        if (!k_2.a(this.value, that.value)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Calls value.hashCode() directly, so a null value throws NullPointerException here.
        return this.value.hashCode();
    }

    @Override
    public final c_2 l() {
        return this.value;
    }
}
