/*
 * Predicate over tunnel events that tells whether one is a TunnelRunning. m builds a fresh copy
 * bound to the event, i runs that copy's o, and o answers by checking the bound input's type.
 */
package app.vpn.client;

import app.proxy.TunnelEvent;
import app.proxy.TunnelRunning;

public final class NativeTunnelFilter extends z2.i_2 implements G2.e_2 {
    public Object input;

    public NativeTunnelFilter(int arity, x2.c_2 completion) {
        super(arity, completion);
    }

    @Override
    public final Object i(Object obj, Object obj2) {
        return ((NativeTunnelFilter) m((TunnelEvent) obj, (x2.c_2) obj2)).o(t2.x_2.a);
    }

    @Override
    public final x2.c_2 m(Object obj, x2.c_2 continuation) {
        NativeTunnelFilter filter = new NativeTunnelFilter(2, continuation);
        filter.input = obj;
        return filter;
    }

    @Override
    public final Object o(Object result) {
        t2.a.e(result);
        return ((TunnelEvent) this.input) instanceof TunnelRunning;
    }
}
