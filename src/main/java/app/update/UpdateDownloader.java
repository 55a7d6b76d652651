package app.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import kotlin.jvm.functions.Function1;

/**
 * Writes a downloaded APK to its file, reporting the bytes written so far to progress. A body of
 * any length other than the expected size is DOWNLOAD_INVALID.
 */
public final class UpdateDownloader {
    public final long expectedSize;
    public final File target;
    public final Function1 progress;

    public UpdateDownloader(long expectedSize, File target, Function1 progress) {
        this.expectedSize = expectedSize;
        this.target = target;
        this.progress = progress;
    }

    public void write(InputStream body) throws IOException {
        long written = 0;
        try (FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int read = body.read(buffer); read >= 0; read = body.read(buffer)) {
                written += read;
                if (written > expectedSize) {
                    throw new UpdateException(UpdateCheckError.DOWNLOAD_INVALID);
                }
                out.write(buffer, 0, read);
                progress.invoke(written);
            }
        }
        if (written != expectedSize) {
            throw new UpdateException(UpdateCheckError.DOWNLOAD_INVALID);
        }
    }
}
