package app.vpn.client;

import app.proxy.TunnelEvent;
import app.proxy.TunnelRunning;

/**
 * A predicate over tunnel events that yields true only for a TunnelRunning event. Every other
 * event yields false.
 */
public final class TunnelStateFilter extends z2.i_2 implements G2.e_2 {
    public Object input;

    public TunnelStateFilter(int arity, x2.c_2 completion) {
        super(arity, completion);
    }

    @Override
    public final Object i(Object tunnelEvent, Object continuation) {
        // Builds a fresh filter bound to the event and evaluates it at once.
        return ((TunnelStateFilter) m((TunnelEvent) tunnelEvent, (x2.c_2) continuation)).o(t2.x_2.a);
    }

    @Override
    public final x2.c_2 m(Object obj, x2.c_2 completion) {
        // Each call gets its own instance, so one event's input never overwrites another's.
        TunnelStateFilter filter = new TunnelStateFilter(2, completion);
        filter.input = obj;
        return filter;
    }

    @Override
    public final Object o(Object result) {
        t2.a.e(result);
        return (TunnelEvent) this.input instanceof TunnelRunning;
    }
}
