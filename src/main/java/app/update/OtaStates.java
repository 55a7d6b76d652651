package app.update;

/**
 * The update states that carry no data.
 */
public enum OtaStates implements OtaState {
    IDLE,
    NOT_CONFIGURED,
    CHECKING,
    UP_TO_DATE
}
