package app.vpn.client;

import app.net.socks.SocksBridge;

/**
 * Coroutine body that closes every socket of the given SOCKS bridge. A null bridge makes it a
 * no-op.
 */
public final class StopRequester extends z2.i_2 implements G2.e_2 {
    public final SocksBridge bridge;

    public StopRequester(SocksBridge socksBridge, x2.c_2 continuation) {
        super(2, continuation);
        this.bridge = socksBridge;
    }

    @Override
    public final Object i(Object coroutineScope, Object continuation) {
        StopRequester requester = (StopRequester) m((S2.y_2) coroutineScope, (x2.c_2) continuation);
        t2.x_2 unit = t2.x_2.a;
        // Runs the body at once and always returns Unit, whatever the body does.
        requester.o(unit);
        return unit;
    }

    @Override
    public final x2.c_2 m(Object obj, x2.c_2 continuation) {
        return new StopRequester(this.bridge, continuation);
    }

    @Override
    public final Object o(Object result) {
        t2.a.e(result);
        SocksBridge socksBridge = this.bridge;
        if (socksBridge == null) {
            return t2.x_2.a;
        }
        socksBridge.closeAllSockets();
        return t2.x_2.a;
    }
}
