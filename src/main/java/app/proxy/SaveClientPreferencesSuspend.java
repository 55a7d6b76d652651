package app.proxy;

import t2.x_2;

/**
 * Writes every ClientPreferences field into one settings edit, using the keys from
 * ClientPreferenceKeys.
 */
public final class SaveClientPreferencesSuspend extends z2.i_2 implements G2.e_2 {
    public Object collector;
    public final ClientPreferences preferences;
    public final String serializedResolvers;

    public SaveClientPreferencesSuspend(ClientPreferences preferences, String serializedResolvers, x2.c_2 completion) {
        super(2, completion);
        this.preferences = preferences;
        this.serializedResolvers = serializedResolvers;
    }

    @Override
    public final Object i(Object value, Object continuation) {
        // Runs the body straight through and returns Unit; nothing here suspends.
        SaveClientPreferencesSuspend suspend = (SaveClientPreferencesSuspend) m((l1.b_2) value, (x2.c_2) continuation);
        x_2 unit = x_2.a;
        suspend.o(unit);
        return unit;
    }

    @Override
    public final x2.c_2 m(Object value, x2.c_2 completion) {
        // Makes a fresh instance for each run, bound to that run's collector.
        SaveClientPreferencesSuspend suspend = new SaveClientPreferencesSuspend(this.preferences, this.serializedResolvers, completion);
        suspend.collector = value;
        return suspend;
    }

    @Override
    public final Object o(Object result) {
        t2.a.e(result);
        l1.b_2 collector = (l1.b_2) this.collector;
        ClientPreferences preferences = this.preferences;
        // Enums are stored by name(), so renaming a constant changes the stored text.
        String routingModeName = preferences.routingMode.name();
        collector.d(ClientPreferenceKeys.routingModeKey, routingModeName);
        // Packages are joined with newlines into one string.
        String selectedPackagesText = u2.l_2.T0(u2.l_2.Y0((Iterable) preferences.selectedPackages), "\n", null, null, null, 62);
        collector.d(ClientPreferenceKeys.selectedPackagesKey, selectedPackagesText);
        String disconnectBehaviorName = preferences.disconnectBehavior.name();
        collector.d(ClientPreferenceKeys.disconnectBehaviorKey, disconnectBehaviorName);
        Boolean automaticMtu = preferences.automaticMtu;
        collector.d(ClientPreferenceKeys.automaticMtuKey, automaticMtu);
        Integer manualMtu = new Integer(preferences.manualMtu);
        collector.d(ClientPreferenceKeys.manualMtuKey, manualMtu);
        String performanceName = preferences.performanceProfile.name();
        collector.d(ClientPreferenceKeys.performanceKey, performanceName);
        Boolean reconnectEnabled = preferences.reconnectEnabled;
        collector.d(ClientPreferenceKeys.reconnectKey, reconnectEnabled);
        String dnsModeName = preferences.dnsMode.name();
        collector.d(ClientPreferenceKeys.dnsModeKey, dnsModeName);
        // The repository has already joined these with newlines after validation.
        String serializedResolvers = this.serializedResolvers;
        collector.d(ClientPreferenceKeys.dnsResolversKey, serializedResolvers);
        return x_2.a;
    }
}
