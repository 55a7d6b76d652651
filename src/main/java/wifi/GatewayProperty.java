/*
 * Property reference to WifiRouteCandidate.gateway that WifiLinkCallback passes to mapNotNull, so
 * candidates without a gateway are dropped.
 */
package wifi;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class GatewayProperty extends PropertyReference1Impl {
    public static final GatewayProperty GATEWAY = new GatewayProperty(WifiRouteCandidate.class, "gateway", "getGateway()Ljava/lang/String;", 0);

    @Override
    public final Object get(Object obj) {
        // Unchecked cast: any non-candidate argument throws ClassCastException.
        return ((WifiRouteCandidate)obj).gateway;
    }

    public GatewayProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
