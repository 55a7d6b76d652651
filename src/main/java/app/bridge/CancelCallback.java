/*
 * Cancels a pending delayed task by removing it from the holder's handler queue when disposed, so
 * a task that has not yet run is dropped.
 */
package app.bridge;

import async.DelayedTask;
import async.Disposable;

public final class CancelCallback implements Disposable {

    public final EntryPointHolder host;
    public final DelayedTask callback;

    public CancelCallback(EntryPointHolder host, DelayedTask callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void dispose() {
        host.handler.removeCallbacks(callback);
    }
}
