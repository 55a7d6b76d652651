package com.lanbeno.client;

import android.app.Application;

import device.AndroidKeyStoreProvider;
import device.TunDevice;

import java.net.URI;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import main.AppGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ControlServer;

/**
 * The app's start under Robolectric, standing in for a device: `mvn -B test -Dtest=AppStart`
 * (see the README). Robolectric creates the application from the manifest and calls its onCreate,
 * which builds the app's component; this prints what started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunDevice.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        Application application = RuntimeEnvironment.getApplication();
        Object component = ((LanbeNoClientApplication) application).generatedComponent();
        System.out.println("LanbeNo: started " + application.getClass().getName()
                + " (" + application.getString(R.string.app_name) + "), component " + component.getClass().getName());
        // the control plane's first sync, against the stand-in at the configured address
        AppGraph graph = (AppGraph) component;
        try (ControlServer control = new ControlServer(URI.create(graph.controlConfiguration.apiBaseUrl).getPort())) {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> graph.controlManager.refresh("started", continuation));
        }
        System.out.println("LanbeNo: control " + graph.controlManager.state.getValue());
    }
}
