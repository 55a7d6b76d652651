package app.update

import kotlinx.serialization.Serializable

enum class UpdateStatus { UPDATE_AVAILABLE, UP_TO_DATE, DISABLED }

/**
 * What a verified manifest offers.
 */
data class UpdateCandidate(val status: UpdateStatus, val payload: OtaUpdatePayload)

/**
 * The signed manifest as served: `payload` is the OtaUpdatePayload JSON, `signature` the standard
 * Base64 of its DER SHA256withECDSA signature over the payload's UTF-8 bytes.
 */
@Serializable
internal class SignedManifest(val schema: Int, val payload: String, val signature: String)
