package app.proxy;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClientPreferencesContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final PrefsMapper owner;

    public ClientPreferencesContinuation(PrefsMapper owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    /**
     * Records the resumed result, sets the sign bit of label, then re-enters owner.emit with this
     * continuation.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
