/*
 * Three-value enum; declaration order fixes each constant's ordinal.
 */
package app.pairing;

public enum PowerMode {
    BATTERY_SAVER,
    BALANCED,
    HIGH_PERFORMANCE
}
