/*
 * Builds the app's dependency component as the application starts, through a component manager fed
 * by a ProviderEntry. The component is requested before the platform's onCreate runs, and
 * generatedComponent hands the same manager's component to callers.
 */
package com.lanbeno.client;

import android.app.Application;

import dagger.hilt.internal.GeneratedComponentManager;

import main.AppGraph;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;

import supplier.ProviderEntry;

public final class LanbeNoClientApplication extends Application implements GeneratedComponentManager {
    public boolean initialized = false;
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ProviderEntry(19, this));

    @Override
    public final Object generatedComponent() {
        return this.componentManager.generatedComponent();
    }

    @Override
    public final void onCreate() {
        // The flag is set and never cleared, so the component is requested only on the first
        // onCreate call.
        if (!this.initialized) {
            this.initialized = true;
            // Builds the application component once
            ((AppGraph) this.componentManager.generatedComponent()).getClass();
        }
        super.onCreate();
    }
}
