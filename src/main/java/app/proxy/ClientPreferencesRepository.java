/*
 * Reads and writes the client settings in the shared settings DataStore. preferenceStore exposes
 * the store's data flow, and each collection of it goes through a PrefsMapper wrapped around the
 * downstream collector. saveClientPreferences validates an instance and then writes it in one
 * edit.
 */
package app.proxy;

import kotlinx.coroutines.flow.Flow;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.PreferencesKt;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;

public final class ClientPreferencesRepository {
    public final Context context;
    public final Flow preferenceStore;

    public ClientPreferencesRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        Flow flow = SettingsDataStores.getSettingsDataStore(context).getData();
        this.preferenceStore = (collector, cont) -> flow.collect(new PrefsMapper(collector), cont);
    }

    public final Object saveClientPreferences(ClientPreferences preferences, Continuation continuation) {
        int manualMtu = preferences.manualMtu;
        // Checked before the store is touched, so an invalid instance leaves the stored settings
        // unchanged: 1280 and 1500 pass, while 1279 and 1501 throw.
        if (1280 > manualMtu || manualMtu >= 1501) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        List dnsResolvers = preferences.dnsResolvers;
        Intrinsics.checkNotNullParameter(dnsResolvers, "resolvers");
        if (!ClientPreferenceKeys.isValidDnsResolverList(dnsResolvers)) {
            throw new IllegalArgumentException("إعدادات DNS يجب أن تكون محدودة وألا تحتوي بيانات حساسة / DNS resolvers must be bounded and must not contain sensitive data");
        }
        // A limit of -1 means no truncation, so every resolver (at most four after validation) is
        // joined with newlines.
        String serializedResolvers = CollectionsKt.joinToString(dnsResolvers, "\n", "", "", -1, "...", null);
        DataStore dataStore = SettingsDataStores.getSettingsDataStore(this.context);
        SaveClientPreferencesSuspend suspend = new SaveClientPreferencesSuspend(preferences, serializedResolvers, null);
        Object result = PreferencesKt.edit(dataStore, suspend, continuation);
        // If the edit suspends, the suspension marker is passed up to the caller; otherwise the
        // write has finished and Unit is returned.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
