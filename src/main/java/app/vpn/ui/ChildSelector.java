/*
 * Function object whose kind picks what l returns: kinds 0 and 1 cast the argument to d_2 and
 * return x_2.a, while any other kind casts it to s_2 and returns its E0(7). The three shared
 * instances cover kinds 0, 1 and 2, and an argument of the wrong type fails the cast.
 */
package app.vpn.ui;

import app.vpn.ui.d_2;
import app.vpn.ui.s_2;

import t2.x_2;

public final class ChildSelector extends H2.l_2 implements G2.c_2 {
    public static final ChildSelector CHILD_SEVEN = new ChildSelector(1, 2);
    public static final ChildSelector UNIT_ONE = new ChildSelector(1, 1);
    public static final ChildSelector UNIT_ZERO = new ChildSelector(1, 0);
    public final int kind;

    public ChildSelector(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object l(Object obj) {
        switch (this.kind) {
            case 0: {
                d_2 observer = (d_2) obj;
                return x_2.a;
            }
            case 1: {
                d_2 observer = (d_2) obj;
                return x_2.a;
            }
            case 2: {
                s_2 node = (s_2) obj;
                return node.E0(7);
            }
            default: {
                s_2 node = (s_2) obj;
                return node.E0(7);
            }
        }
    }
}
