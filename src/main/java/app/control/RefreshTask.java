package app.control;

import java.util.concurrent.CancellationException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * One sync with the control server, run by ControlManager.refresh on the IO dispatcher: with
 * telemetry consent a heartbeat (enrolling first when needed), otherwise the installation is
 * unenrolled and only the public policy is fetched; the envelope is then applied. A failure ends
 * in the state's error, leaving the policy as it was. A refresh already running makes this one a
 * no-op. Nothing in the body suspends.
 */
public final class RefreshTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ControlManager manager;
    public final String deviceKey;

    public RefreshTask(ControlManager manager, String deviceKey, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.deviceKey = deviceKey;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new RefreshTask(this.manager, this.deviceKey, completion);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((RefreshTask) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ControlManager manager = this.manager;
        if (!manager.refreshLock.tryLock(null)) {
            return Unit.INSTANCE;
        }
        MutableStateFlow state = manager.state;
        try {
            // syncing on; consent, notice and the last error kept
            state.setValue(DeeNovaControlState.copy((DeeNovaControlState) state.getValue(), null, true, null, 0x49));
            TelemetryConsent consent = manager.readConsent();
            SignedControlEnvelope envelope;
            if (consent == TelemetryConsent.ACCEPTED) {
                envelope = ControlManager.heartbeat(manager, this.deviceKey);
            } else {
                // no report leaves the device without consent
                ControlManager.unenroll(manager);
                envelope = ControlManager.fetchControl(manager);
            }
            ControlManager.applyEnvelope(manager, envelope, consent);
            manager.lastRefreshEpochSeconds = ((Number) manager.clock.invoke()).longValue();
        } catch (CancellationException e) {
            throw e;
        } catch (Exception e) {
            String message = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
            state.setValue(DeeNovaControlState.copy((DeeNovaControlState) state.getValue(), null, false, message, 0x09));
        } finally {
            manager.refreshLock.unlock(null);
        }
        return Unit.INSTANCE;
    }
}
