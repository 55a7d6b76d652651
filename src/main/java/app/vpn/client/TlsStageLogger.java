/*
 * Pairing listener that turns each PairingStep into a fixed stage message and writes it to the
 * service runtime's log once per distinct message. The set of messages already logged lives on the
 * service, so the once-only rule holds across every listener sharing that service. Equality and
 * hashing go through a function reference to the service's logTlsStageOnce, so listeners compare
 * by that reference rather than by identity.
 */
package app.vpn.client;

import com.lanbeno.client.service.ClientVpnService;
import pairing.PairingListener;
import pairing.PairingStep;

public final class TlsStageLogger implements PairingListener, kotlin.jvm.internal.FunctionAdapter {
    public final ClientVpnService service;

    public TlsStageLogger(ClientVpnService service) {
        this.service = service;
    }

    @Override
    public final void onStepChanged(PairingStep pairingStep) {
        ClientVpnService service = this.service;
        String message;
        // Ordinals 0 to 4 map to the five stages in order; any other ordinal throws
        // NoWhenBranchMatchedException before anything is logged.
        switch (pairingStep.ordinal()) {
            case 0:
                message = "protected socket created";
                break;
            case 1:
                message = "Host TCP connected";
                break;
            case 2:
                message = "TLS ClientHello started";
                break;
            case 3:
                message = "TLS handshake completed";
                break;
            case 4:
                message = "certificate fingerprint verified";
                break;
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // Each stage is written to the log only the first time it is reached
        if (service.loggedTlsStages.add(message)) {
            service.getRuntime().log(message);
        }
    }

    @Override
    public final kotlin.Function<?> getFunctionDelegate() {
        return new kotlin.jvm.internal.FunctionReferenceImpl(1, this.service, ClientVpnService.class, "logTlsStageOnce", "logTlsStageOnce(Lcom/lanbeno/client/security/PinnedTlsStage;)V", 0);
    }

    @Override
    public final boolean equals(Object other) {
        if ((other instanceof PairingListener) && (other instanceof kotlin.jvm.internal.FunctionAdapter)) {
            return getFunctionDelegate().equals(((kotlin.jvm.internal.FunctionAdapter) other).getFunctionDelegate());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return getFunctionDelegate().hashCode();
    }
}
