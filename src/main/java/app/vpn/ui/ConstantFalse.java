/*
 * No-argument function object whose a() always returns Boolean.FALSE; FALSE is the shared
 * instance.
 */
package app.vpn.ui;

public final class ConstantFalse extends H2.l_2 implements G2.a {
    public static final ConstantFalse FALSE = new ConstantFalse(0);

    public ConstantFalse(int arity) {
        super(arity);
    }

    @Override
    public final Object a() {
        return Boolean.FALSE;
    }
}
