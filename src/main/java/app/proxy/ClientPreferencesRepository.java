package app.proxy;

import A.w_2;

import android.content.Context;

import app.settings.SavePreferencesContinuation;

import java.util.List;

import t2.x_2;

public final class ClientPreferencesRepository {
    public final Context context;
    public final w_2 preferenceStore;

    public ClientPreferencesRepository(Context context) {
        H2.k_2.e(context, "context");
        this.context = context;
        ((i1.h_2) SettingsDataStores.getSettingsDataStore(context).e).j();
        V2.e_2 flow = ((i1.h_2) SettingsDataStores.getSettingsDataStore(context).e).j();
        this.preferenceStore = new w_2(22, flow, this);
    }

    public final Object saveClientPreferences(ClientPreferences preferences, SavePreferencesContinuation continuation) {
        int manualMtu = preferences.manualMtu;
        // Accepts 1280 to 1500 inclusive, so 1501 fails. Both checks run before any write, so a
        // rejected call stores nothing.
        if (1280 > manualMtu || manualMtu >= 1501) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        List dnsResolvers = preferences.dnsResolvers;
        H2.k_2.e(dnsResolvers, "resolvers");
        if (!ClientPreferenceKeys.isValidDnsResolverList(dnsResolvers)) {
            throw new IllegalArgumentException("إعدادات DNS يجب أن تكون محدودة وألا تحتوي بيانات حساسة / DNS resolvers must be bounded and must not contain sensitive data");
        }
        // Joining with newlines is unambiguous because validation rejects control characters.
        String serializedResolvers = u2.l_2.T0(dnsResolvers, "\n", null, null, null, 62);
        l.b_2 dataStore = SettingsDataStores.getSettingsDataStore(this.context);
        SaveClientPreferencesSuspend suspend = new SaveClientPreferencesSuspend(preferences, serializedResolvers, null);
        Object result = dataStore.i(new l1.h_2(suspend, null), continuation);
        // Passes COROUTINE_SUSPENDED through; otherwise the write has finished and Unit is
        // returned.
        if (result == y2.a.COROUTINE_SUSPENDED) {
            return result;
        }
        return x_2.a;
    }
}
