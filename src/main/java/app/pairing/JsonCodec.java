package app.pairing;

import kotlinx.serialization.json.Json;

/**
 * The JSON format of the pairing frames and the stored paired host: defaults are left out and
 * unknown keys are refused.
 */
public abstract class JsonCodec {
    public static final Json json = Json.Default;
}
