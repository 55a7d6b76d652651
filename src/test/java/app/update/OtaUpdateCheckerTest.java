/*
 * Exercises the graph's update checker end to end against a local update server under Robolectric.
 * A shadow controls which signer the installed app reports. Each test publishes a manifest and APK
 * on the server, calls the checker's suspend functions from Java through runBlocking, and then
 * reads the checker's state flow. Every download here follows a check that found an update. The
 * tests show how signature, expiry, network and APK verification failures each surface as a state.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;
import com.lanbeno.client.LanbeNoClientApplication;
import com.lanbeno.client.R;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import main.AppGraph;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import ota.OtaUpdateServer;
import ota.UpdateDevice;

/**
 * The update check and download of the app's checker (main.AppGraph's), against the update host's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateDevice.class)
public class OtaUpdateCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String packageName = app.getPackageName();
    /**
     * Seconds since the epoch, the unit of the manifest's issue and expiry times.
     */
    private final long now = System.currentTimeMillis() / 1000L;
    private OtaUpdateServer server;
    private OtaUpdateChecker checker;

    @Before
    public void start() throws Exception {
        // The server answers at the manifest URL the app is built with.
        server = new OtaUpdateServer(app.getString(R.string.ota_manifest_url));
        server.trustOnDevice();
        // The device trusts the server's certificate, and the installed app reports the server's
        // release key as its signer, so published APKs match by default.
        UpdateDevice.installedSignedBy(app, server.releaseSigner.getEncoded());
        checker = ((AppGraph) ((LanbeNoClientApplication) app).generatedComponent()).otaUpdateChecker;
    }

    @After
    public void stop() {
        server.close();
    }

    private Object check(boolean force, boolean userInitiated) throws Exception {
        // Java passes the continuation next itself to call the suspend function. The state is read
        // only after runBlocking has returned.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> checker.checkForUpdate(force, userInitiated, next));
        return checker.state.getValue();
    }

    private Object download() throws Exception {
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, next) -> checker.downloadAndVerify(next));
        return checker.state.getValue();
    }

    private File updates() {
        return new File(app.getCacheDir(), "lanbeno-updates");
    }

    @Test
    public void upToDateThenAnUpdateIsFoundOnceTheSixHoursPassOrTheCheckIsForced() throws Exception {
        server.publish(packageName, 1L, 1000, now, now + 3600L, null);
        // With no signing key given, the manifest verifies, and version 1 yields UP_TO_DATE.
        assertEquals(OtaStates.UP_TO_DATE, check(false, false));
        server.publish(packageName, 2L, 1000, now, now + 3600L, null);
        // An unforced check right after the previous one does not fetch again, so version 2 stays
        // unseen.
        assertEquals(OtaStates.UP_TO_DATE, check(false, false));
        // Forcing skips that wait and finds version 2.
        Object found = check(true, false);
        assertEquals(2L, ((UpdateAvailable) found).update.versionCode);
    }

    @Test
    public void aBadSignatureAndAnExpiredManifestAreRefusedWithTheirReason() throws Exception {
        // Signed by a freshly generated key, which the checker refuses.
        server.publish(packageName, 2L, 1000, now, now + 3600L, OtaUpdateServer.ecKeyPair().getPrivate());
        assertEquals(new UpdateFailed(UpdateCheckError.INVALID_SIGNATURE), check(true, false));
        // A validity window that ended an hour ago counts as expired.
        server.publish(packageName, 2L, 1000, now - 7200L, now - 3600L, null);
        assertEquals(new UpdateFailed(UpdateCheckError.EXPIRED_MANIFEST), check(true, false));
    }

    @Test
    public void anUnreachableHostIsQuietInTheBackgroundButShownToTheUser() throws Exception {
        server.publish(packageName, 2L, 1000, now, now + 3600L, null);
        // A first check while the server is still up, before it goes away.
        check(true, false);
        server.close();
        // A background check that cannot reach the host drops back to IDLE without an error, while
        // a user-initiated one reports NETWORK.
        assertEquals(OtaStates.IDLE, check(true, false));
        assertEquals(new UpdateFailed(UpdateCheckError.NETWORK), check(true, true));
        // with no active network at all, the same
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(OtaStates.IDLE, check(true, false));
        assertEquals(new UpdateFailed(UpdateCheckError.NETWORK), check(true, true));
    }

    @Test
    public void theDownloadEndsReadyWithTheVerifiedFileInPlace() throws Exception {
        byte[] apk = server.publish(packageName, 2L, 100_000, now, now + 3600L, null);
        OtaUpdatePayload update = ((UpdateAvailable) check(true, true)).update;
        // The verified APK is named after the package and version code, inside the updates
        // directory under the cache.
        File placed = new File(updates(), packageName + "-2.apk");
        assertEquals(new UpdateReady(update, placed), download());
        assertArrayEquals(apk, Files.readAllBytes(placed.toPath()));
        // Exactly one file remains, so nothing else is left beside the verified APK.
        assertEquals(1, updates().list().length);
    }

    @Test
    public void aWrongHashOrAForeignSignerEndsFailedWithNoFileLeft() throws Exception {
        byte[] apk = server.publish(packageName, 2L, 100_000, now, now + 3600L, null);
        check(true, true);
        byte[] altered = Arrays.copyOf(apk, apk.length);
        // Flipping one bit means the APK no longer matches the manifest's SHA-256.
        altered[500] ^= 1;
        server.replaceApk(altered);
        assertEquals(new UpdateFailed(UpdateCheckError.DOWNLOAD_INVALID), download());
        assertEquals(0, updates().list().length);

        server.replaceApk(apk);
        // The installed app now reports a different signer, while the served APK is the original
        // one again.
        UpdateDevice.installedSignedBy(app, OtaUpdateServer.ecKeyPair().getPublic().getEncoded());
        // A fresh check comes first because the previous download left the state failed.
        check(true, true);
        assertEquals(new UpdateFailed(UpdateCheckError.APK_SIGNATURE_MISMATCH), download());
        assertTrue(updates().list().length == 0);
    }
}
