package app.update;

import android.content.Intent;

/**
 * The install step hands the downloaded APK to the package installer.
 */
public final class LaunchInstaller {
    public final Intent intent;

    public LaunchInstaller(Intent intent) {
        this.intent = intent;
    }
}
