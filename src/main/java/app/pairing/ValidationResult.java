package app.pairing;

/**
 * Outcome of PairingProfileParser.validate: ValidationSuccess, or an InvalidResult with its message.
 */
public interface ValidationResult {
}
