/*
 * Downloads a published APK with UrlFetcher into an UpdateDownloader and checks that the written
 * file holds exactly the published bytes and that the progress callbacks end at the full length.
 * The same server then serves a body one byte short, which must fail with DOWNLOAD_INVALID.
 * Finally, the manifest URL rewritten to plain http must raise IOException.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import com.lanbeno.client.R;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ota.OtaUpdateServer;

/** The APK fetch over HTTPS from the configured update host (its stand-in), as the download makes it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTransportTest {
    @Test
    public void apkIsWrittenWithProgressAndAShortBodyOrPlainHttpIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String manifestUrl = app.getString(R.string.ota_manifest_url);
        try (OtaUpdateServer server = new OtaUpdateServer(manifestUrl)) {
            // Called before the first fetch, because every fetch below goes to this server over
            // HTTPS.
            server.trustOnDevice();
            long now = System.currentTimeMillis() / 1000L;
            // Publishes version 2 with a one-hour validity window counted in epoch seconds; the
            // returned bytes are what the download must reproduce.
            byte[] apk = server.publish(app.getPackageName(), 2L, 20_000, now, now + 3600L, null);
            String apkUrl = server.apkUrl;

            File target = new File(app.getCacheDir(), "update.apk");
            List<Object> progress = new ArrayList<>();
            UrlFetcher.fetch(apkUrl, apk.length, new UpdateDownloader(apk.length, target, bytes -> {
                progress.add(bytes);
                return Unit.INSTANCE;
            }));
            assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
            // The progress list holds Objects, so the cast boxes the expected value as a Long; an
            // int would box to an Integer, which never equals the reported Long.
            assertEquals((long) apk.length, progress.get(progress.size() - 1));

            // The server now sends apk.length - 1 bytes while the expected length stays
            // apk.length, which gives the short-body case.
            server.replaceApk(Arrays.copyOf(apk, apk.length - 1));
            UpdateException shortBody = assertThrows(UpdateException.class, () -> UrlFetcher.fetch(apkUrl, apk.length,
                    new UpdateDownloader(apk.length, target, bytes -> Unit.INSTANCE)));
            assertEquals(UpdateCheckError.DOWNLOAD_INVALID, shortBody.error);
            // The manifest URL with only its scheme changed to http must be refused before any
            // text is read.
            assertThrows(IOException.class, () -> UrlFetcher.fetchText(manifestUrl.replace("https:", "http:"), 65536));
        }
    }
}
