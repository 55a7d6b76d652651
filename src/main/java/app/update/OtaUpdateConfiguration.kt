package app.update

/**
 * Where the update manifest is fetched from, the key (standard Base64 of an X.509 EC public key)
 * its signature is checked with, and the package that updates must carry.
 */
data class OtaUpdateConfiguration(
    val manifestUrl: String,
    val signingKey: String,
    val packageName: String,
)
