/*
 * Owns the single Preferences DataStore that holds the client settings, created through the
 * preferencesDataStore delegate with no migrations and its own background scope.
 * getSettingsDataStore is the access point for both the repository's read flow and its saves.
 */
package app.proxy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;

import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;

public abstract class SettingsDataStores {
    public static final KProperty[] settingsDataStoreProperties;
    public static final ReadOnlyProperty settingsDataStoreDelegate;

    static {
        // Passed to the delegate as the property argument of getValue.
        PropertyReference1Impl property = new PropertyReference1Impl(SettingsDataStores.class, "settingsDataStore",
                "getSettingsDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1);
        settingsDataStoreProperties = new KProperty[]{property};
        // Returns an empty list, so no older data is migrated into the store.
        Function1 produceMigrations = applicationContext -> CollectionsKt.emptyList();
        CoroutineDispatcher factory = Dispatchers.getIO();
        // A SupervisorJob without a parent, so a failure in one task that the store launches does
        // not cancel the scope for the others.
        CompletableJob context = SupervisorKt.SupervisorJob(null);
        factory.getClass();
        // The store does its file work on this IO-dispatched scope instead of the caller's.
        CoroutineScope scope = CoroutineScopeKt.CoroutineScope(factory.plus(context));
        // The file is files/datastore/client_settings.preferences_pb.
        settingsDataStoreDelegate = PreferenceDataStoreDelegateKt.preferencesDataStore("client_settings", null, produceMigrations, scope);
    }

    // Lazily creates the shared settings store once, guarded by the delegate's lock.
    // Every later call returns the same instance, whatever context is passed.
    public static final DataStore getSettingsDataStore(Context context) {
        ReadOnlyProperty delegate = settingsDataStoreDelegate;
        KProperty property = settingsDataStoreProperties[0];
        delegate.getClass();
        return (DataStore) delegate.getValue(context, property);
    }
}
