package com.lanbeno.client;

import android.app.Application;

import device.AndroidKeyStoreProvider;
import device.TunDevice;

import java.io.File;
import java.net.URI;

import main.AppGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ota.OtaUpdateServer;

import server.ControlServer;

/**
 * The app's start under Robolectric, standing in for a device: `bash build/test.sh -Dtest=AppStart`
 * (see the README). Robolectric creates the application from the manifest and calls its onCreate,
 * which builds the app's component; MainActivity is then created and resumed, with the control
 * server's and the update host's stand-ins on their configured addresses (the update host offering
 * the installed version). This prints the texts on the screen (its Compose
 * semantics tree, the dialogs over it included) and writes a PNG of it to target/app-start.png
 * (Robolectric's native graphics: Linux x86_64 or macOS).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TunDevice.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        Application application = RuntimeEnvironment.getApplication();
        Object component = ((LanbeNoClientApplication) application).generatedComponent();
        System.out.println("LanbeNo: started " + application.getClass().getName()
                + " (" + application.getString(R.string.app_name) + "), component " + component.getClass().getName());
        AppGraph graph = (AppGraph) component;
        try (ControlServer control = new ControlServer(URI.create(graph.controlConfiguration.apiBaseUrl).getPort());
             OtaUpdateServer ota = new OtaUpdateServer(application.getString(R.string.ota_manifest_url))) {
            ota.trustOnDevice();
            long now = System.currentTimeMillis() / 1000L;
            ota.publish(application.getPackageName(), 1L, 1000, now, now + 3600L, null);
            start(control);
        }
    }

    private static void start(ControlServer control) throws Exception {
        try (Screen screen = new Screen()) {
            System.out.println("LanbeNo: " + screen.getActivity().getClass().getName() + " resumed");
            // the screen's first sync with the control plane
            screen.waitFor("the control plane's first sync", () -> !control.getRequests().isEmpty());
            System.out.println("LanbeNo: control " + control.getRequests());
            System.out.println("LanbeNo: update " + screen.getActivity().getOtaUpdateChecker().state.getValue());
            for (String text : screen.texts()) {
                if (!text.isEmpty()) {
                    System.out.println("LanbeNo: screen: " + text);
                }
            }
            File png = new File("target/app-start.png");
            screen.png(png);
            System.out.println("LanbeNo: screen written to " + png.getAbsolutePath());
        }
    }
}
