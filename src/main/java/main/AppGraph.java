package main;

import android.app.Application;
import android.content.Context;

import app.proxy.ClientPreferencesRepository;
import app.proxy.EncryptedSecretStore;

/**
 * The application's one holder of its long-lived objects, built once per process by the
 * application's component manager.
 */
public final class AppGraph {
    public final Context context;
    public final ClientPreferencesRepository clientPreferencesRepository;
    public final EncryptedSecretStore secretStore;

    public AppGraph(Application application) {
        this.context = application.getApplicationContext();
        this.clientPreferencesRepository = new ClientPreferencesRepository(this.context);
        this.secretStore = new EncryptedSecretStore(this.context);
    }
}
