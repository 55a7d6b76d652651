package main;

import android.app.Application;
import android.content.Context;

/**
 * The application's one holder of its long-lived objects, built once per process by the
 * application's component manager.
 */
public final class AppGraph {
    public final Context context;

    public AppGraph(Application application) {
        this.context = application.getApplicationContext();
    }
}
