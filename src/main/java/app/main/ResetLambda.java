package app.main;

import android.os.PowerManager;

import androidx.compose.runtime.SnapshotStateKt;

import com.lanbeno.client.MainActivity;

import kotlin.jvm.functions.Function0;

/**
 * Id 2: the start-up prompt's flag, true when the system may stop the app in the background to
 * save battery (the app is not exempt from battery optimization).
 */
public final class ResetLambda implements Function0<Object> {
    public final MainActivity activity;
    public final int id;

    public ResetLambda(MainActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final Object invoke() {
        PowerManager power = this.activity.getSystemService(PowerManager.class);
        return SnapshotStateKt.mutableStateOf(!power.isIgnoringBatteryOptimizations(this.activity.getPackageName()), SnapshotStateKt.structuralEqualityPolicy());
    }
}
