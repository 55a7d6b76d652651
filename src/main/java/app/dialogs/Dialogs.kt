package app.dialogs

import android.content.Intent
import android.provider.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import app.control.NoticeAction
import app.control.TelemetryConsent
import com.lanbeno.client.MainActivity
import com.lanbeno.client.R

/** Asks once whether the app may send its usage reports; the answer is required ([consent] is UNKNOWN). */
@Composable
fun showConsent(consent: TelemetryConsent, onAccept: () -> Unit, onDecline: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = { TextButton(onClick = onAccept) { Text(stringResource(R.string.consent_accept)) } },
        dismissButton = { TextButton(onClick = onDecline) { Text(stringResource(R.string.consent_decline)) } },
        title = { Text(stringResource(R.string.consent_title)) },
        text = { Text(stringResource(R.string.consent_text)) },
    )
}

/** A notice from the control server, in the device's language. */
@Composable
fun showNotice(notice: NoticeAction, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.ok)) } },
        title = { Text(NoticeAction.localizedTitle(notice)) },
        text = { Text(NoticeAction.localizedBody(notice)) },
    )
}

/** The start-up prompt (see app.main.ResetLambda): Material's AlertDialog, which Java cannot call. */
@Composable
fun StartupDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit,
) {
    AlertDialog(onDismissRequest = onDismissRequest, confirmButton = confirmButton, dismissButton = dismissButton, title = title, text = text)
}

/** Opens the system's battery optimization settings and closes the prompt. */
@Composable
fun StartupConfirmButton(show: MutableState<Boolean>, activity: MainActivity) {
    TextButton(onClick = {
        show.value = false
        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }) { Text(stringResource(R.string.startup_open_settings)) }
}

/** Closes the prompt. */
@Composable
fun StartupDismissButton(show: MutableState<Boolean>) {
    TextButton(onClick = { show.value = false }) { Text(stringResource(R.string.not_now)) }
}
