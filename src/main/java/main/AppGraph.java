/*
 * Builds every long-lived object of the process in one constructor, which ProviderEntry.get calls,
 * and exposes them as final fields. The construction order follows dependencies: the secret store
 * comes before the device store that takes it, the device store before the pairing repository, and
 * the control configuration before the control manager. Objects that take a Context get the
 * application context, so none of them keeps an activity alive.
 */
package main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.control.ControlManager;
import app.control.DeeNovaControlConfiguration;
import app.proxy.ClientPreferencesRepository;
import app.proxy.EncryptedSecretStore;

import app.device.DeviceStore;
import app.net.socks.TunnelController;
import app.runtime.ServiceStateHolder;
import app.update.OtaUpdateChecker;
import app.update.OtaUpdateConfiguration;

import com.lanbeno.client.R;

import pairing.PairingRepository;

import wifi.PhysicalWifiMonitor;

/**
 * The application's one holder of its long-lived objects, built once per process by the
 * application's component manager.
 */
public final class AppGraph {
    public final Context context;
    public final ClientPreferencesRepository clientPreferencesRepository;
    public final EncryptedSecretStore secretStore;
    public final DeeNovaControlConfiguration controlConfiguration;
    public final ControlManager controlManager;
    public final DeviceStore deviceStore;
    public final PairingRepository pairingRepository;
    public final ServiceStateHolder runtime;
    public final PhysicalWifiMonitor physicalWifi;
    /** The native tun2socks engine, one per process. */
    public final TunnelController engine;
    public final OtaUpdateChecker otaUpdateChecker;

    public AppGraph(Application application) {
        this.context = application.getApplicationContext();
        this.clientPreferencesRepository = new ClientPreferencesRepository(this.context);
        this.secretStore = new EncryptedSecretStore(this.context);
        this.controlConfiguration = controlConfiguration(this.context);
        this.controlManager = new ControlManager(this.context, this.controlConfiguration);
        this.deviceStore = new DeviceStore(this.secretStore);
        this.pairingRepository = new PairingRepository(this.deviceStore);
        this.runtime = new ServiceStateHolder();
        this.physicalWifi = new PhysicalWifiMonitor(this.context);
        this.engine = new TunnelController();
        // The OTA checker's configuration is the manifest URL and signing key from string
        // resources, plus this package's name.
        this.otaUpdateChecker = new OtaUpdateChecker(this.context, new OtaUpdateConfiguration(
                this.context.getString(R.string.ota_manifest_url), this.context.getString(R.string.ota_signing_key), this.context.getPackageName()));
    }

    /**
     * The control server, its policy key and the variant come from the app's resources; the name
     * and the version from the installed package.
     */
    private static DeeNovaControlConfiguration controlConfiguration(Context context) {
        PackageInfo info;
        try {
            // Flags 0 is enough, because only versionName and the long version code are read from
            // the result.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Wrapping the checked exception makes a failed lookup of the app's own package abort
            // building the graph, rather than yield a configuration without a version.
            throw new IllegalStateException(e);
        }
        // DeeNovaControlJobService reads these six values back from preferences, but here they
        // come from resources and the installed package each time the graph is built.
        return new DeeNovaControlConfiguration(context.getString(R.string.control_api_base_url), context.getString(R.string.control_policy_public_key),
                context.getString(R.string.control_variant), context.getString(R.string.app_name), info.versionName, info.getLongVersionCode());
    }
}
