package app.update;

import android.content.Intent;

/**
 * The install step first opens the setting that lets this app install packages.
 */
public final class GrantUnknownSourcesPermission {
    public final Intent intent;

    public GrantUnknownSourcesPermission(Intent intent) {
        this.intent = intent;
    }
}
