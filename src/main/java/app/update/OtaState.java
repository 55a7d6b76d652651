package app.update;

/**
 * What the update screen shows: one of OtaStates, or UpdateAvailable, UpdateDownloading,
 * UpdateReady or UpdateFailed.
 */
public interface OtaState {
}
