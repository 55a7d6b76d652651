package app.coroutines;

import app.main.ProxyCheckViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A one-argument method of the screen's view model as a function: kind 1 imports a pairing
 * profile, kind 2 pairs by code.
 */
public final class BoundMethodReference extends FunctionReferenceImpl implements Function1 {
    public final int kind;

    public BoundMethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        ProxyCheckViewModel viewModel = (ProxyCheckViewModel) this.receiver;
        if (this.kind == 1) {
            viewModel.importPairingProfile((String) argument);
        } else {
            viewModel.pairWithCode((String) argument);
        }
        return Unit.INSTANCE;
    }
}
