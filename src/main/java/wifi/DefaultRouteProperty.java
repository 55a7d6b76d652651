/*
 * Kotlin property reference to WifiRouteCandidate.defaultRoute; WifiLinkCallback uses it as the
 * predicate that keeps default-route candidates.
 */
package wifi;

import kotlin.jvm.internal.PropertyReference1Impl;

public final class DefaultRouteProperty extends PropertyReference1Impl {
    /**
     * One shared instance; the signature is the descriptor of a boolean getter.
     */
    public static final DefaultRouteProperty DEFAULT_ROUTE = new DefaultRouteProperty(WifiRouteCandidate.class, "defaultRoute", "getDefaultRoute()Z", 0);

    @Override
    public final Object get(Object obj) {
        return Boolean.valueOf(((WifiRouteCandidate)obj).defaultRoute);
    }

    public DefaultRouteProperty(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
