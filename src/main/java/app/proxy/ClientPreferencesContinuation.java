/*
 * Resumption object for PrefsMapper.emit: it stores the value it is resumed with, sets the sign
 * bit of label and calls emit again with null and itself.
 */
package app.proxy;

public final class ClientPreferencesContinuation extends z2.c_2 {
    public Object result;
    public int label;
    public final PrefsMapper owner;

    public ClientPreferencesContinuation(PrefsMapper owner, x2.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
