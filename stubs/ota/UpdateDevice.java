/*
 * Stand-in for what the device's package manager reads out of an APK file: its package, version
 * code and signing certificates. Robolectric's package manager cannot read them from a file
 * (getPackageArchiveInfo finds only archives registered for an exact path, and the update is
 * downloaded to a temporary file of random name), so this shadow of the package manager looks the
 * file up by its content, which OtaUpdateServer registers when it builds an APK. installedSignedBy
 * sets the installed app's signer the way Robolectric sets up a device (ShadowPackageManager).
 * Use with @Config(shadows = UpdateDevice.class).
 */
package ota;

import android.app.ApplicationPackageManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class UpdateDevice extends ShadowApplicationPackageManager {
    private static final Map<String, PackageInfo> ARCHIVES = new ConcurrentHashMap<>();

    static void knowArchive(byte[] file, String packageName, long versionCode, byte[] signer) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.signingInfo = signingInfo(signer);
        ARCHIVES.put(sha256(file), info);
    }

    /** The installed app (context's package) carries signer as its signing certificate. */
    public static void installedSignedBy(Context context, byte[] signer) {
        PackageInfo installed = org.robolectric.Shadows.shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        installed.signingInfo = signingInfo(signer);
    }

    private static SigningInfo signingInfo(byte[] signer) {
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ShadowSigningInfo shadow = Shadow.extract(signingInfo);
        shadow.setSignatures(new Signature[] {new Signature(signer)});
        return signingInfo;
    }

    private static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        try {
            PackageInfo known = ARCHIVES.get(sha256(Files.readAllBytes(Paths.get(archiveFilePath))));
            return known != null ? known : super.getPackageArchiveInfo(archiveFilePath, flags);
        } catch (Exception e) {
            return null;
        }
    }
}
