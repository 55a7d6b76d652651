/*
 * A bound reference that turns the settings form's six-argument save call into
 * ProxyCheckViewModel.saveSettings, which launches the save task in the view model's scope.
 */
package app.main;

import app.pairing.NetworkPolicyAction;
import app.pairing.PowerMode;
import app.pairing.ProxyScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * The view model's saveSettings as the settings form's save action.
 */
public final class SaveSettingsReference extends FunctionReferenceImpl implements Function6 {
    /**
     * The parameter order differs from the superclass's: arity and flags come first here and are
     * reordered in the super call.
     */
    public SaveSettingsReference(int arity, int flags, Class owner, Object receiver, String name, String signature) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /**
     * Arguments arrive untyped in the form's order and are cast to it, so a wrong type throws
     * ClassCastException, and a null automaticMtu fails when it is unboxed.
     */
    @Override
    public final Object invoke(Object routingMode, Object selectedPackages, Object disconnectBehavior, Object performanceProfile, Object automaticMtu, Object manualMtu) {
        ((ProxyCheckViewModel) this.receiver).saveSettings((ProxyScope) routingMode, (String) selectedPackages, (NetworkPolicyAction) disconnectBehavior, (PowerMode) performanceProfile, (Boolean) automaticMtu, (String) manualMtu);
        return Unit.INSTANCE;
    }
}
