package app.proxy;

import C.m0_2;

import H2.w_2;

import S2.A_2;
import S2.I_2;
import S2.p0_2;
import S2.y_2;

import android.content.Context;

import i1.L_2;
import i1.P_2;

import java.util.List;

public abstract class SettingsDataStores {
    public static final N2.e_2[] settingsDataStoreProperties;
    public static final k1.b_2 settingsDataStoreDelegate;

    static {
        H2.p_2 property = new H2.p_2(SettingsDataStores.class, "settingsDataStore",
                "getSettingsDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        w_2.a.getClass();
        settingsDataStoreProperties = new N2.e_2[]{property};
        k1.a corruptionHandler = k1.a.e;
        Z2.e_2 dispatcher = I_2.a;
        Z2.d_2 factory = Z2.d_2.f;
        p0_2 context = A_2.c();
        factory.getClass();
        // This scope is built once here and goes to the single store instance.
        X2.c_2 scope = A_2.b(a1.a.A(factory, context));
        settingsDataStoreDelegate = new k1.b_2(corruptionHandler, scope);
    }

    // Lazily creates the shared settings store once, guarded by the delegate's lock.
    public static final l.b_2 getSettingsDataStore(Context context) {
        k1.b_2 delegate = settingsDataStoreDelegate;
        N2.e_2 property = settingsDataStoreProperties[0];
        delegate.getClass();
        H2.k_2.e(context, "thisRef");
        H2.k_2.e(property, "property");
        l.b_2 dataStore = delegate.d;
        // Skips the lock once the store exists.
        if (dataStore == null) {
            l.b_2 created;
            synchronized (delegate.c) {
                // Checked again under the lock, so first callers that race still build only one
                // store.
                if (delegate.d == null) {
                    // Uses the application context so the store does not hold a shorter-lived
                    // context.
                    Context applicationContext = context.getApplicationContext();
                    G2.c_2 produceMigrations = delegate.a;
                    H2.k_2.d(applicationContext, "applicationContext");
                    List migrations = (List) produceMigrations.l(applicationContext);
                    y_2 scope = delegate.b;
                    m0_2 produceFile = new m0_2(5, applicationContext, delegate);
                    H2.k_2.e(migrations, "migrations");
                    P_2 storage = new P_2(new A.v_2(21, produceFile));
                    F0.i_2 cache = new F0.i_2(19);
                    List migrationList = Z.d_2.y0(new i1.d_2(migrations, null));
                    L_2 store = new L_2(storage, migrationList, cache, scope);
                    l.b_2 inner = new l.b_2(1, store);
                    // Every later call returns this same instance, whatever context is passed.
                    delegate.d = new l.b_2(1, inner);
                }
                created = delegate.d;
                H2.k_2.b(created);
            }
            return created;
        }
        return dataStore;
    }
}
