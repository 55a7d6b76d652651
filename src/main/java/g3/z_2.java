/*
 * Descriptor that reports the serial name kotlinx.serialization.json.JsonObject. Name and index
 * lookups in c, g, h and j go to the descriptor a taken from Z.d_2.T(). The other methods return
 * fixed values whatever a holds.
 */
package g3;

import f3.F_2;
import f3.c0_2;

import java.util.List;

public final class z_2 implements d3.e_2 {
    public static final z_2 b = new z_2();
    public static final String c;
    public final F_2 a;

    static {
        c = "kotlinx.serialization.json.JsonObject";
    }

    public z_2() {
        c0_2 stringSerializer = c0_2.a;
        o_2 checkState = o_2.a_2;
        this.a = Z.d_2.T().a;
    }

    @Override
    public final String a(int i) {
        a.getClass();
        // Element names are decimal indices, so a(3) returns "3".
        return String.valueOf(i);
    }

    @Override
    public final boolean b() {
        a.getClass();
        return false;
    }

    @Override
    public final int c(String name) {
        H2.k_2.e(name, "name");
        return a.c(name);
    }

    @Override
    public final String d() {
        return c;
    }

    @Override
    public final boolean f() {
        a.getClass();
        return false;
    }

    @Override
    public final List g(int i) {
        a.g(i);
        return u2.t_2.d;
    }

    @Override
    public final d3.e_2 h(int i) {
        return a.h(i);
    }

    @Override
    public final Z.d_2 i() {
        a.getClass();
        return d3.h_2.f;
    }

    @Override
    public final boolean j(int i) {
        a.j(i);
        return false;
    }

    @Override
    public final List k() {
        a.getClass();
        return u2.t_2.d;
    }

    @Override
    public final int l() {
        a.getClass();
        // Always reports 2 elements, and j always answers false after calling a.j(i).
        return 2;
    }
}
