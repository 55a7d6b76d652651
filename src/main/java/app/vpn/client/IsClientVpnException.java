/*
 * Stateless predicate, shared through INSTANCE, that answers true only for ClientVpnException
 * instances; null and any other object give false.
 */
package app.vpn.client;

import kotlin.jvm.functions.Function1;

public final class IsClientVpnException implements Function1<Object, Boolean> {
    public static final IsClientVpnException INSTANCE = new IsClientVpnException();

    public IsClientVpnException() {
    }

    @Override
    public final Boolean invoke(Object it) {
        return Boolean.valueOf(it instanceof ClientVpnException);
    }
}
