/*
 * One-argument function object: l casts its argument to s_2 and returns E0 for the index fixed at
 * construction.
 */
package app.vpn.ui;

import app.vpn.ui.s_2;

public final class IndexedChildAccessor extends H2.l_2 implements G2.c_2 {
    public final int index;
    public final int kind;

    public IndexedChildAccessor(int index, int kind) {
        super(1);
        this.kind = kind;
        this.index = index;
    }

    @Override
    public final Object l(Object obj) {
        s_2 node = (s_2) obj;
        return node.E0(this.index);
    }
}
