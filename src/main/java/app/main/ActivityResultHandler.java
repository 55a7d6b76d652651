package app.main;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.lanbeno.client.MainActivity;

/**
 * MainActivity's result callbacks, by id: 0 the VPN consent screen (connects once the user
 * agreed), 1 the QR scan (imports the scanned pairing profile), 2 the install permission (nothing
 * to do: the install is started again by the user).
 */
public final class ActivityResultHandler implements ActivityResultCallback<Object> {
    public final MainActivity activity;
    public final int id;

    public ActivityResultHandler(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.id) {
            case 0:
                if (((ActivityResult) result).getResultCode() == Activity.RESULT_OK) {
                    MainActivity.connectVpn(this.activity);
                }
                return;
            case 1: {
                String contents = ((ScanIntentResult) result).getContents();
                if (contents != null) {
                    this.activity.getMainViewModel().importPairingProfile(contents);
                }
                return;
            }
            default:
        }
    }
}
