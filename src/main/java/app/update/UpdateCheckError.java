package app.update;

/**
 * Why a check, download or install failed, as UpdateFailed shows it.
 */
public enum UpdateCheckError {
    INVALID_CONFIGURATION,
    INVALID_MANIFEST,
    INVALID_SIGNATURE,
    EXPIRED_MANIFEST,
    WRONG_PACKAGE,
    NETWORK,
    STORAGE,
    DOWNLOAD_INVALID,
    APK_PACKAGE_MISMATCH,
    APK_VERSION_MISMATCH,
    APK_SIGNATURE_MISMATCH
}
