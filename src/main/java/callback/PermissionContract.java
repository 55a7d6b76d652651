package callback;

import androidx.activity.result.ActivityResultCallback;

/**
 * A permission answer that nothing waits for (the notification permission: the VPN starts either
 * way).
 */
public final class PermissionContract implements ActivityResultCallback<Object> {
    public final int id;

    public PermissionContract(int id) {
        this.id = id;
    }

    @Override
    public final void onActivityResult(Object result) {
    }
}
