/*
 * Runs as a coroutine body that downloads the update APK into a temporary file and checks it
 * before returning Unit. It makes sure the target directory exists and creates a `.apk.part` temp
 * file in it. It stores that file in the shared `$result` holder, checks the declared size, and
 * fetches the URL through the checker's `UrlFetcher`. It then hashes the file with SHA-256 against
 * the payload's hex digest. Last, it parses the archive with `PackageManager`, which must agree
 * with both the running app and the payload on package name, version code and signing set. Each
 * rejection is an `UpdateException` carrying an `UpdateCheckError`, rethrown unwrapped through
 * `sneakyThrow`.
 */
package app.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import app.bridge.DispatchFunction;
import app.util.AppUtils;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Set;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class ApkDownloader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final File $directory;
    /**
     * Holder shared with the creator of this lambda. It is filled with the temp file before the
     * download starts, so the partial file stays reachable there even if a later step throws.
     */
    public final Ref.ObjectRef $result;
    public final OtaUpdateChecker this$0;
    public final OtaUpdatePayload $payload;

    public ApkDownloader(File file, Ref.ObjectRef result, OtaUpdateChecker checker, OtaUpdatePayload payload,
            Continuation continuation) {
        super(2, continuation);
        this.$directory = file;
        this.$result = result;
        this.this$0 = checker;
        this.$payload = payload;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Builds a fresh instance through `create` and runs the body once with Unit; the body's
        // return value is dropped and Unit is returned instead.
        ApkDownloader downloader = (ApkDownloader) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        downloader.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        OtaUpdateChecker otaUpdateChecker = this.this$0;
        OtaUpdatePayload payload = this.$payload;
        return new ApkDownloader(this.$directory, this.$result, otaUpdateChecker, payload, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // If the coroutine was resumed with a failure result, this rethrows it before any file
            // work begins.
            ResultKt.throwOnFailure(result);
            File node = this.$directory;
            // An existing directory passes without `mkdirs`; a missing one that cannot be created
            // is reported as `STORAGE`.
            if (!node.exists() && !node.mkdirs()) {
                throw new UpdateException(UpdateCheckError.STORAGE);
            }
            // The name gets a random middle part, for example `download-123.apk.part`, so several
            // downloads in one directory do not collide.
            File createTempFile = File.createTempFile("download-", ".apk.part", node);
            Ref.ObjectRef holder = this.$result;
            holder.element = createTempFile;
            OtaUpdateChecker otaUpdateChecker = this.this$0;
            UrlFetcher fetcher = otaUpdateChecker.lock;
            OtaUpdatePayload payload = this.$payload;
            String apkUrl = payload.apkUrl;
            Intrinsics.checkNotNull(createTempFile);
            DispatchFunction callback = new DispatchFunction(6, payload, otaUpdateChecker);
            fetcher.getClass();
            Intrinsics.checkNotNullParameter(apkUrl, "url");
            // Worked bounds: 262144000 bytes is accepted, while 0 and 262144001 are rejected as
            // `DOWNLOAD_INVALID` before any network call.
            long sizeBytes = payload.apkSizeBytes;
            UpdateCheckError downloadInvalid = UpdateCheckError.DOWNLOAD_INVALID;
            // Accept sizes from 1 byte up to 250 MiB
            if (1L > sizeBytes || sizeBytes >= 262144001L) {
                throw new UpdateException(downloadInvalid);
            }
            // Passes the expected size both to the fetch and to the `UpdateDownloader` that writes
            // into the temp file.
            UrlFetcher.fetch(apkUrl, sizeBytes, new UpdateDownloader(sizeBytes, createTempFile, callback));
            // Reads the file back from the shared holder rather than the local variable, so the
            // hash covers whatever the holder points to now.
            Object downloaded = holder.element;
            Intrinsics.checkNotNull(downloaded);
            File file = (File) downloaded;

            // Hash the downloaded file
            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                while (true) {
                    // Reads 8 KiB at a time until `read` returns -1. A zero-length file leaves the
                    // digest as the hash of empty input.
                    int read = fileInputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    instance.update(buffer, 0, read);
                }
                // Clears the read buffer on the normal path only; an exception skips this.
                Arrays.fill(buffer, 0, 8192, (byte) 0);
            } catch (Throwable th) {
                // Closes the stream and then rethrows the original error, so a read failure does
                // not leak the file handle.
                CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();

            // Decode the expected hex digest and compare in constant time
            String apkSha256 = payload.apkSha256;
            // Each byte needs two hex characters, so an odd-length string such as `abc` cannot be
            // decoded and is rejected.
            if (apkSha256.length() % 2 != 0) {
                throw new UpdateException(downloadInvalid);
            }
            int length = apkSha256.length() / 2;
            byte[] expected = new byte[length];
            // Converts each pair to one byte, for example `ff` to 255 and then to byte -1. A
            // non-hex pair makes `toIntOrNull` return null. A digest string of the wrong even
            // length decodes fine but then fails the comparison, because arrays of different
            // lengths are never equal.
            for (int index = 0; index < length; index++) {
                int offset = index * 2;
                String substring = apkSha256.substring(offset, offset + 2);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                Integer parsed = StringsKt.toIntOrNull(substring, 16);
                if (parsed == null) {
                    throw new UpdateException(downloadInvalid);
                }
                expected[index] = (byte) parsed.intValue();
            }
            byte[] digest = instance.digest();
            try {
                if (!MessageDigest.isEqual(expected, digest)) {
                    throw new UpdateException(downloadInvalid);
                }
            } finally {
                // Both byte arrays are zeroed whether the comparison passed or threw.
                Arrays.fill(expected, 0, length, (byte) 0);
                Intrinsics.checkNotNull(digest);
                Arrays.fill(digest, 0, digest.length, (byte) 0);
            }

            Context context = otaUpdateChecker.appContext;
            PackageManager packageManager = context.getPackageManager();
            Intrinsics.checkNotNullExpressionValue(packageManager, "getPackageManager(...)");
            String packageName = context.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
            Object apkObject = holder.element;
            Intrinsics.checkNotNull(apkObject);
            File apk = (File) apkObject;
            int sdkInt = Build.VERSION.SDK_INT;
            int flags;
            // GET_SIGNING_CERTIFICATES on API 28+, else GET_SIGNATURES
            if (sdkInt >= 28) {
                flags = 134217728;
            } else {
                flags = 64;
            }
            // Reads the package metadata from the archive file without installing it; null means
            // the file could not be parsed as a package.
            PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), flags);
            if (packageInfo == null) {
                throw new UpdateException(downloadInvalid);
            }
            // The archive must name the same package as the running app and as the payload; a
            // mismatch with either one fails.
            if (!Intrinsics.areEqual(packageInfo.packageName, packageName) || !Intrinsics.areEqual(packageInfo.packageName, payload.packageName)) {
                throw new UpdateException(UpdateCheckError.APK_PACKAGE_MISMATCH);
            }
            // On API 28 and above the full long version code is compared; below that the int
            // `versionCode` is used.
            if ((sdkInt >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode) != payload.versionCode) {
                throw new UpdateException(UpdateCheckError.APK_VERSION_MISMATCH);
            }
            // Uses the same flags as the archive query, so both sides expose the same kind of
            // signing data for `AppUtils.signatures`.
            PackageInfo installedInfo = packageManager.getPackageInfo(packageName, flags);
            Intrinsics.checkNotNull(installedInfo);
            Set installedSignatures = AppUtils.signatures(installedInfo);
            Set archiveSignatures = AppUtils.signatures(packageInfo);
            // An empty set on either side fails, so two packages with no readable signatures never
            // count as a match.
            if (installedSignatures.isEmpty() || archiveSignatures.isEmpty() || !installedSignatures.equals(archiveSignatures)) {
                throw new UpdateException(UpdateCheckError.APK_SIGNATURE_MISMATCH);
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as an `IOException` from `createTempFile` as they
            // are, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to `T` is erased at runtime, which lets any `Throwable` be thrown without a
     * `throws` clause. The method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
