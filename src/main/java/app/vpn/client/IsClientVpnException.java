package app.vpn.client;

public final class IsClientVpnException implements G2.c_2 {
    /**
     * A stateless predicate shared through INSTANCE; it is true only for ClientVpnException
     * instances.
     */
    public static final IsClientVpnException INSTANCE = new IsClientVpnException();

    public IsClientVpnException() {
    }

    @Override
    public final Object l(Object it) {
        return Boolean.valueOf(it instanceof ClientVpnException);
    }
}
