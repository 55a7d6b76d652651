/*
 * A stateless Compose screen that draws everything from one TunnelUiState and sends every user
 * action out through the callbacks it is given. The only state it holds itself is form text: the
 * pasted profile, the pairing code and an editable copy of the stored settings. All of these are
 * kept with rememberSaveable so they survive recreation. The settings copy is reseeded whenever a
 * new preferences object arrives. Small private helpers draw the repeated pieces: section headers,
 * radio groups, switch rows, diagnostic rows and the mapping from status to text. showPlaceholder
 * separately turns an OtaState into the update dialog, or into no dialog at all.
 */
package app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.control.TelemetryConsent
import app.main.DiagnosticItem
import app.pairing.NetworkPolicyAction
import app.pairing.PowerMode
import app.pairing.ProxyScope
import app.runtime.ServiceStatus
import app.update.OtaState
import app.update.UpdateAvailable
import app.update.UpdateDownloading
import app.update.UpdateFailed
import app.update.UpdateReady
import com.lanbeno.client.R
import java.text.DateFormat
import java.util.Date
import main.TunnelUiState

/**
 * The main screen: the connection's status and error, the session, the paired host, pairing (by
 * QR code, pasted profile or six-digit code), connect / disconnect / retry, the settings, the
 * diagnostics rows, the always-on VPN settings, the message and the usage-report switch.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MainScreen(
    state: TunnelUiState,
    onScanQr: () -> Unit,
    onImportProfile: (String) -> Unit,
    onPairWithCode: (String) -> Unit,
    onConnect: () -> Unit,
    onStop: () -> Unit,
    onRetry: () -> Unit,
    onSaveSettings: (ProxyScope, String, NetworkPolicyAction, PowerMode, Boolean, String) -> Unit,
    onRunDiagnostics: () -> Unit,
    onShareReport: () -> Unit,
    onOpenAlwaysOn: () -> Unit,
    onClearNotice: () -> Unit,
    consent: TelemetryConsent,
    onConsentChange: (TelemetryConsent) -> Unit,
) {
    // verticalScroll comes before padding, so the 16dp padding sits inside the scrolled content
    // and scrolls with it instead of framing a fixed viewport.
    Surface(Modifier.fillMaxSize()) {
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
            // Copied into a local so the null check below lets it be passed on as a non-null
            // String.
            val message = state.message
            if (message != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
                    // The notice row stays on screen until the caller clears state.message in
                    // response to onClearNotice.
                    TextButton(onClick = onClearNotice) { Text(stringResource(R.string.dismiss)) }
                }
            }

            Section(R.string.section_connection)
            // statusText turns the service status into a string resource; IDLE and any unlisted
            // status show the idle text.
            Text(stringResource(statusText(state.connection.status)))
            state.connection.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The session lines appear only while startedAt is set; it is epoch milliseconds,
            // formatted as a short time of day in the device locale.
            state.session.startedAt?.let {
                Text(stringResource(R.string.connected_since, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(it))))
                Text(stringResource(R.string.traffic, state.session.traffic.uploadedBytes, state.session.traffic.downloadedBytes))
            }
            val profile = state.profile
            Text(if (profile == null) stringResource(R.string.not_paired) else stringResource(R.string.paired_with, profile.name, profile.host))
            // All three buttons are always enabled; whether a connect, stop or retry does anything
            // in the current state is up to the callbacks.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = onConnect) { Text(stringResource(R.string.connect)) }
                OutlinedButton(onClick = onStop) { Text(stringResource(R.string.disconnect)) }
                OutlinedButton(onClick = onRetry) { Text(stringResource(R.string.retry)) }
            }

            Section(R.string.section_pairing)
            // Kept across rotation and process recreation, so a profile pasted before leaving the
            // screen is still there on return.
            var profileText by rememberSaveable { mutableStateOf("") }
            // Pairing is disabled while state.connecting. Import and pair also need text that is
            // not blank, so input such as "   " keeps them disabled.
            Button(onClick = onScanQr, enabled = !state.connecting) { Text(stringResource(R.string.scan_qr)) }
            OutlinedTextField(profileText, { profileText = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.pairing_profile)) })
            // The raw, untrimmed text is passed on; parsing and validation happen in
            // onImportProfile.
            Button(onClick = { onImportProfile(profileText) }, enabled = !state.connecting && profileText.isNotBlank()) { Text(stringResource(R.string.import_profile)) }
            var code by rememberSaveable { mutableStateOf("") }
            OutlinedTextField(code, { code = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.pairing_code)) }, singleLine = true)
            Button(onClick = { onPairWithCode(code) }, enabled = !state.connecting && code.isNotBlank()) { Text(stringResource(R.string.pair)) }

            val prefs = state.preferences
            // The form waits for the stored settings: a save keeps what the form does not show
            if (prefs != null) {
                Section(R.string.section_settings)
                // Keyed on prefs: when a different preferences object arrives, for example after a
                // save, every field below resets to the stored value and any unsaved edits are
                // dropped.
                var routingMode by rememberSaveable(prefs) { mutableStateOf(prefs.routingMode) }
                // The package list is edited as one string. For example, a list of two packages,
                // a.b and c.d, shows as "a.b, c.d"; splitting it back is left to onSaveSettings.
                var packages by rememberSaveable(prefs) { mutableStateOf(prefs.selectedPackages.joinToString(", ")) }
                var disconnectBehavior by rememberSaveable(prefs) { mutableStateOf(prefs.disconnectBehavior) }
                var performance by rememberSaveable(prefs) { mutableStateOf(prefs.performanceProfile) }
                var automaticMtu by rememberSaveable(prefs) { mutableStateOf(prefs.automaticMtu) }
                // Held as text so partial input such as "" or "14" can be typed; the number is
                // read only when the settings are saved.
                var manualMtu by rememberSaveable(prefs) { mutableStateOf(prefs.manualMtu.toString()) }
                Choices(R.string.routing_mode, ProxyScope.entries, routingMode, { routingMode = it }) {
                    when (it) {
                        ProxyScope.ALL_APPLICATIONS -> R.string.routing_all
                        ProxyScope.SELECTED_APPLICATIONS -> R.string.routing_selected
                        ProxyScope.EXCLUDED_APPLICATIONS -> R.string.routing_excluded
                        ProxyScope.DNS_ONLY -> R.string.routing_dns_only
                    }
                }
                OutlinedTextField(packages, { packages = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.selected_apps)) })
                Choices(R.string.disconnect_behavior, NetworkPolicyAction.entries, disconnectBehavior, { disconnectBehavior = it }) {
                    if (it == NetworkPolicyAction.BLOCK) R.string.disconnect_block else R.string.disconnect_restore
                }
                Choices(R.string.performance_profile, PowerMode.entries, performance, { performance = it }) {
                    when (it) {
                        PowerMode.BATTERY_SAVER -> R.string.performance_battery
                        PowerMode.BALANCED -> R.string.performance_balanced
                        PowerMode.HIGH_PERFORMANCE -> R.string.performance_high
                    }
                }
                SwitchRow(R.string.automatic_mtu, automaticMtu) { automaticMtu = it }
                // The field is hidden while automatic MTU is on, but its text is still kept and
                // passed on save.
                if (!automaticMtu) {
                    OutlinedTextField(manualMtu, { manualMtu = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.manual_mtu)) }, singleLine = true)
                }
                // All six values are sent on each save, including the ones the user did not
                // change.
                Button(onClick = { onSaveSettings(routingMode, packages, disconnectBehavior, performance, automaticMtu, manualMtu) }) {
                    Text(stringResource(R.string.save_settings))
                }
            }

            Section(R.string.section_diagnostics)
            val diagnostics = state.diagnostics
            CheckItemRow(R.string.check_host, diagnostics.hostReachability)
            CheckItemRow(R.string.check_socks, diagnostics.socksAuthentication)
            CheckItemRow(R.string.check_dns, diagnostics.hostDnsProbe)
            CheckItemRow(R.string.check_tcp, diagnostics.hostTcpProbe)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Disabled while a run is in progress, so a second run cannot start from here.
                Button(onClick = onRunDiagnostics, enabled = !diagnostics.running) { Text(stringResource(R.string.run_diagnostics)) }
                OutlinedButton(onClick = onShareReport) { Text(stringResource(R.string.share_report)) }
            }
            OutlinedButton(onClick = onOpenAlwaysOn) { Text(stringResource(R.string.always_on_settings)) }
            // The switch shows on only for ACCEPTED; any other consent shows off. Flipping it
            // reports ACCEPTED for on and DECLINED for off.
            SwitchRow(R.string.usage_reports, consent == TelemetryConsent.ACCEPTED) {
                onConsentChange(if (it) TelemetryConsent.ACCEPTED else TelemetryConsent.DECLINED)
            }
        }
    }
}

/**
 * The update prompt for [state]: nothing while idle or checking, else a dialog to download, follow
 * the download, install or read the failure. A [mandatory] prompt cannot be dismissed, shows
 * [message] and offers [onCheck] while no update is at hand.
 */
@Composable
fun showPlaceholder(
    state: OtaState,
    onDownload: () -> Unit,
    onInstall: () -> Unit,
    onDismiss: () -> Unit,
    mandatory: Boolean = false,
    message: String? = null,
    onCheck: (() -> Unit)? = null,
) {
    // For idle, checking or any other unlisted state, a non-mandatory prompt returns here and
    // draws no dialog. A mandatory prompt gets empty text and still shows, carrying only its
    // message.
    val text = when (state) {
        is UpdateAvailable -> stringResource(R.string.update_available, state.update.versionName)
        is UpdateDownloading -> stringResource(R.string.update_downloading, state.percent)
        is UpdateReady -> stringResource(R.string.update_ready, state.update.versionName)
        is UpdateFailed -> stringResource(R.string.update_failed, state.reason.name)
        else -> if (mandatory) "" else return
    }
    // Only the confirm button, the dismiss button and the title change between the mandatory and
    // normal prompts; the text column below is shared.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            when {
                // The first match wins. Available offers Download and Ready offers Install; any
                // other state gets no confirm button unless the check case below applies.
                state is UpdateAvailable -> TextButton(onClick = onDownload) { Text(stringResource(R.string.download)) }
                state is UpdateReady -> TextButton(onClick = onInstall) { Text(stringResource(R.string.install)) }
                // Check now needs a mandatory prompt with an onCheck and no download under way, so
                // a check never starts in the middle of a download.
                mandatory && onCheck != null && state !is UpdateDownloading -> TextButton(onClick = onCheck) { Text(stringResource(R.string.check_now)) }
            }
        },
        dismissButton = if (mandatory) null else ({ TextButton(onClick = onDismiss) { Text(stringResource(R.string.later)) } }),
        title = { Text(stringResource(if (mandatory) R.string.update_required else R.string.update_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each line is skipped when blank, so a mandatory prompt for an idle state shows
                // only its message.
                if (!message.isNullOrBlank()) Text(message)
                if (text.isNotBlank()) Text(text)
            }
        },
    )
}

/**
 * A divider followed by a section heading; title is a string resource id.
 */
@Composable
private fun Section(title: Int) {
    HorizontalDivider()
    Text(stringResource(title), style = MaterialTheme.typography.titleMedium)
}

/**
 * A radio group over values. label maps each value to a string resource id, and selected is
 * compared with == to mark the current value.
 */
@Composable
private fun <T> Choices(title: Int, values: List<T>, selected: T, onSelect: (T) -> Unit, label: (T) -> Int) {
    Text(stringResource(title), style = MaterialTheme.typography.labelLarge)
    // The whole row is selectable and the RadioButton has no click handler, so tapping the label
    // selects the value and accessibility services see one radio item per row.
    values.forEach { value ->
        Row(
            Modifier.fillMaxWidth().selectable(value == selected, role = Role.RadioButton) { onSelect(value) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(value == selected, null)
            Text(stringResource(label(value)))
        }
    }
}

@Composable
private fun SwitchRow(title: Int, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row carries the toggle and the Switch has no handler of its own; onChange receives the
    // new value, the opposite of checked.
    Row(Modifier.fillMaxWidth().toggleable(checked, role = Role.Switch, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(title), Modifier.weight(1f))
        Switch(checked, null)
    }
}

@Composable
private fun CheckItemRow(title: Int, item: DiagnosticItem) {
    // The status is shown as its raw enum name, next to the check's title.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(stringResource(title), Modifier.weight(1f))
        Text(item.status.name)
    }
    // The detail line appears only when the check produced some text.
    if (item.detail.isNotEmpty()) Text(item.detail, style = MaterialTheme.typography.bodySmall)
}

/**
 * Maps each non-idle status to its text; IDLE falls through to the else branch.
 */
private fun statusText(status: ServiceStatus): Int = when (status) {
    ServiceStatus.STARTING -> R.string.status_starting
    ServiceStatus.RUNNING -> R.string.status_running
    ServiceStatus.RECONNECTING -> R.string.status_reconnecting
    ServiceStatus.ERROR -> R.string.status_error
    else -> R.string.status_idle
}
