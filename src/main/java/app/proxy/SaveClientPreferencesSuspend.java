/*
 * Edit block that ClientPreferencesRepository passes to DataStore's edit. Given the store's
 * MutablePreferences, it writes all nine settings from one ClientPreferences under their
 * ClientPreferenceKeys. Enums are written by name and the package set is sorted and
 * newline-joined. The resolvers are written as the string the repository has already validated and
 * joined. create binds a fresh copy to the MutablePreferences, and invoke runs its body at once
 * because nothing in it suspends.
 */
package app.proxy;

import androidx.datastore.preferences.core.MutablePreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SaveClientPreferencesSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set by create to the MutablePreferences being edited; it is null on the instance the
     * repository constructs.
     */
    public Object collector;
    public final ClientPreferences preferences;
    public final String serializedResolvers;

    public SaveClientPreferencesSuspend(ClientPreferences preferences, String serializedResolvers, Continuation completion) {
        super(2, completion);
        this.preferences = preferences;
        this.serializedResolvers = serializedResolvers;
    }

    @Override
    public final Object invoke(Object value, Object continuation) {
        SaveClientPreferencesSuspend suspend = (SaveClientPreferencesSuspend) create(value, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is discarded and Unit is returned, which matches because the
        // body always returns Unit.
        suspend.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        SaveClientPreferencesSuspend suspend = new SaveClientPreferencesSuspend(this.preferences, this.serializedResolvers, completion);
        suspend.collector = value;
        return suspend;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if this block was resumed with a failure, before any key is written.
        ResultKt.throwOnFailure(result);
        MutablePreferences collector = (MutablePreferences) this.collector;
        ClientPreferences preferences = this.preferences;
        String routingModeName = preferences.routingMode.name();
        collector.set(ClientPreferenceKeys.routingModeKey, routingModeName);
        // Sorting makes the stored text independent of set iteration order: {b.app, a.app} is
        // written as a.app then b.app on separate lines.
        String selectedPackagesText = CollectionsKt.joinToString(CollectionsKt.sorted(preferences.selectedPackages), "\n", "", "", -1, "...", null);
        collector.set(ClientPreferenceKeys.selectedPackagesKey, selectedPackagesText);
        String disconnectBehaviorName = preferences.disconnectBehavior.name();
        collector.set(ClientPreferenceKeys.disconnectBehaviorKey, disconnectBehaviorName);
        Boolean automaticMtu = preferences.automaticMtu;
        collector.set(ClientPreferenceKeys.automaticMtuKey, automaticMtu);
        Integer manualMtu = new Integer(preferences.manualMtu);
        collector.set(ClientPreferenceKeys.manualMtuKey, manualMtu);
        String performanceName = preferences.performanceProfile.name();
        collector.set(ClientPreferenceKeys.performanceKey, performanceName);
        Boolean reconnectEnabled = preferences.reconnectEnabled;
        collector.set(ClientPreferenceKeys.reconnectKey, reconnectEnabled);
        String dnsModeName = preferences.dnsMode.name();
        collector.set(ClientPreferenceKeys.dnsModeKey, dnsModeName);
        String serializedResolvers = this.serializedResolvers;
        collector.set(ClientPreferenceKeys.dnsResolversKey, serializedResolvers);
        return Unit.INSTANCE;
    }
}
