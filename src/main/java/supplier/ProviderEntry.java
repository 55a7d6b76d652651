package supplier;

import android.app.Application;

import dagger.hilt.android.internal.managers.ComponentSupplier;

import main.AppGraph;

/**
 * The application's component supplier: builds the one {@link AppGraph} of the process when the
 * application's component manager first asks for it.
 */
public final class ProviderEntry implements ComponentSupplier {
    public final int id;
    public final Application application;

    public ProviderEntry(int id, Application application) {
        this.id = id;
        this.application = application;
    }

    @Override
    public Object get() {
        return new AppGraph(this.application);
    }
}
