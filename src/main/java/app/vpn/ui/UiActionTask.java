/*
 * Runs one main-screen action chosen by kind, treating the bound receiver as a MainActivity,
 * PairingViewModel, ControlManager or OtaUpdateChecker depending on that kind. Most actions are a
 * single step: signalling the VPN service, opening settings, clearing a message, resetting a state
 * flow, installing an update or launching the QR scanner. The diagnostic action builds a
 * plain-text report from the main view model's report state. It passes log lines and probe details
 * through PairingViewModel.sanitizeLog together with the profile's non-blank identifying values,
 * masks the host and shares the result through a chooser.
 */
package app.vpn.ui;

import kotlinx.coroutines.BuildersKt;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.Unit;

import app.main.DiagnosticItem;
import app.main.DiagnosticStatus;
import app.main.PairingViewModel;
import app.main.ProbeResults;
import app.main.ReportState;
import app.main.TestResultTask;

import app.control.ControlManager;
import app.control.DeeNovaControlState;

import app.update.OtaStates;
import app.update.OtaUpdateChecker;
import app.update.UpdateDownloading;

import app.pairing.PairedHostProfile;
import app.pairing.ProxyScope;

import app.proxy.TrafficStatistics;

import app.runtime.ServiceState;

import androidx.lifecycle.ViewModelKt;

import com.journeyapps.barcodescanner.ScanOptions;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;


import com.lanbeno.client.MainActivity;
import com.lanbeno.client.R;
import com.lanbeno.client.service.ClientVpnService;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.contentcapture.ContentCaptureSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

/**
 * Kind is fixed at construction and selects one action of the main screen (2 to 13) in invoke(); each
 * returns unit.
 */
public final class UiActionTask extends FunctionReferenceImpl implements Function0 {
    public final int kind;

    public UiActionTask(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int kind) {
        super(arity, receiver, ownerClass, name, signature, flags);
        this.kind = kind;
    }

    /**
     * Each branch casts the receiver bound by the superclass constructor, so a kind paired with a
     * receiver of another type fails with ClassCastException before anything else happens.
     */
    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object target = this.receiver;
        switch (this.kind) {
            case 2:
                MainActivity.connectVpn((MainActivity) target);
                return unit;
            case 3: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // Signals ClientVpnService with its disconnect action through startService rather
                // than binding to it.
                context.startService(new Intent(context, ClientVpnService.class).setAction("com.lanbeno.client.action.DISCONNECT"));
                return unit;
            }
            case 4: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // Same pattern as disconnect, but with the retry action.
                context.startService(new Intent(context, ClientVpnService.class).setAction("com.lanbeno.client.action.RETRY"));
                return unit;
            }
            case 5: {
                PairingViewModel pairingViewModel = (PairingViewModel) target;
                // Guard order matters: when a probe is already running this is a no-op, so a
                // second call while running launches nothing.
                if (!((ProbeResults) pairingViewModel.draftFlow.getValue()).running) {
                    // With the VPN active, only the probe_vpn_active message is posted and no
                    // probe starts.
                    if (pairingViewModel.isVpnActive()) {
                        pairingViewModel.message.setValue(pairingViewModel.context.getString(R.string.probe_vpn_active));
                    } else {
                        PairedHostProfile pairedHostProfile = (PairedHostProfile) pairingViewModel.pairingClient.repository.pairingState.getValue();
                        // Without a paired profile there is nothing to probe, so the
                        // probe_requires_profile message is shown instead.
                        if (pairedHostProfile == null) {
                            pairingViewModel.message.setValue(pairingViewModel.context.getString(R.string.probe_requires_profile));
                        } else {
                            // The probe runs in the view model's coroutine scope, so it is
                            // cancelled along with the view model, and it receives the profile
                            // read just above.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(pairingViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new TestResultTask(pairingViewModel, pairedHostProfile));
                        }
                    }
                }
                return unit;
            }
            case 6: {
                MainActivity mainActivity = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // Builds a text/plain share intent; the subject comes from diagnostic_subject and
                // the body is the report assembled below.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", mainActivity.getString(R.string.diagnostic_subject));
                // All report data comes from one read of the main view model's report state, so
                // the report is a single snapshot.
                ReportState reportState = mainActivity.getMainViewModel().reportHolder.getValue();
                ServiceState serviceState = reportState.service;
                PairedHostProfile profile = reportState.profile;
                String username = profile != null ? profile.username : null;
                String sessionCredential = profile != null ? profile.sessionCredential : null;
                String certificateFingerprint = profile != null ? profile.certificateFingerprint : null;
                String deviceId = profile != null ? profile.deviceId : null;
                // Collects the profile's username, session credential, certificate fingerprint and
                // device id. Nulls are dropped here and blank strings in the loop below, so with
                // no profile the list is empty.
                List secrets = CollectionsKt.listOfNotNull(new String[]{username, sessionCredential, certificateFingerprint, deviceId});
                ArrayList sensitiveValues = new ArrayList<>();
                for (Object value : secrets) {
                    if (!StringsKt.isBlank((String) value)) {
                        sensitiveValues.add(value);
                    }
                }
                // Only the last 20 service log lines are kept (fewer if the log is shorter), and
                // each is passed through sanitizeLog with the collected values.
                Iterable recentLogs = CollectionsKt.takeLast(serviceState.logs, 20);
                // Presizes the list to the source size, or to 10 if the source isn't a collection.
                ArrayList logLines = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(recentLogs, 10));
                for (String line : (Iterable<String>) recentLogs) {
                    logLines.add(PairingViewModel.sanitizeLog(sensitiveValues, line));
                }
                // Stays none when there is no paired profile.
                String endpoint = "none";
                if (profile != null) {
                    // An IPv4 host keeps only its first three octets; any other host is hidden.
                    List parts = StringsKt.split(profile.host, new char[]{'.'}, false, 0);
                    String maskedHost;
                    masked: {
                        invalid: {
                            if (parts.size() == 4) {
                                for (String part : (List<String>) parts) {
                                    Integer octet = StringsKt.toIntOrNull(part);
                                    if (octet != null) {
                                        int octetValue = octet;
                                        if (octetValue >= 0 && octetValue <= 255) {
                                            continue;
                                        }
                                    }
                                    // Any part that isn't a number, or lies outside 0..255 (a
                                    // negative one such as -1 included), jumps straight to the
                                    // redacted host.
                                    break invalid;
                                }
                                List firstThree;
                                // Takes the first three parts; four parts are guaranteed here, so
                                // the loop stops after three.
                                if (3 < parts.size()) {
                                    ArrayList taken = new ArrayList<>(3);
                                    firstThree = taken;
                                    Iterator iterator = parts.iterator();
                                    int count = 0;
                                    while (iterator.hasNext()) {
                                        taken.add(iterator.next());
                                        if (++count == 3) {
                                            break;
                                        }
                                    }
                                    int takenSize = taken.size();
                                    if (takenSize != 0) {
                                        if (takenSize == 1) {
                                            firstThree = CollectionsKt.listOf(taken.get(0));
                                        }
                                    } else {
                                        firstThree = CollectionsKt.emptyList();
                                    }
                                } else {
                                    firstThree = CollectionsKt.toList(parts);
                                }
                                // Joins the parts with dots and no limit, then appends .x, so [10,
                                // 20, 30] becomes 10.20.30.x.
                                maskedHost = CollectionsKt.joinToString(firstThree, ".", "", "", -1, "...", null) + ".x";
                                break masked;
                            }
                        }
                        // Reached only through break invalid, that is, when the host isn't four
                        // numeric parts each within 0..255.
                        maskedHost = "[REDACTED-HOST]";
                    }
                    // The port is appended unmasked, for example 10.20.30.x:1080.
                    endpoint = maskedHost + ':' + profile.port;
                }
                // The report is a series of key=value lines separated by newlines, and the header
                // writes a fixed version string into every report.
                StringBuilder report = new StringBuilder("D,Nova client \u2014 sanitized diagnostic report\nversion=2.0.0\n");
                report.append("android=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
                report.append('\n');
                // Wall-clock time at report creation, in milliseconds since the epoch.
                report.append("generatedAtMillis=" + System.currentTimeMillis());
                report.append('\n');
                report.append("paired=" + (profile != null) + " endpoint=" + endpoint + " pinConfigured=" + (profile != null));
                report.append('\n');
                report.append("status=" + serviceState.status + " tun=" + serviceState.tunnelState + " tls=" + serviceState.tlsState);
                report.append('\n');
                ProxyScope proxyScope = reportState.routing.scope;
                // Like the log lines, the DNS mode goes through sanitizeLog with the profile
                // values.
                String dnsMode = PairingViewModel.sanitizeLog(sensitiveValues, serviceState.dnsMode);
                report.append("mtu=" + serviceState.mtu + " reconnectAttempt=" + serviceState.reconnectAttempt + " routingMode=" + proxyScope + " dnsMode=" + dnsMode);
                report.append('\n');
                TrafficStatistics trafficStatistics = serviceState.traffic;
                report.append("tunPacketsUp=" + trafficStatistics.uploadedPackets + " tunPacketsDown=" + trafficStatistics.downloadedPackets);
                report.append('\n');
                report.append("uploadedBytes=" + trafficStatistics.uploadedBytes + " downloadedBytes=" + trafficStatistics.downloadedBytes);
                report.append('\n');
                report.append("uploadBytesPerSecond=" + trafficStatistics.uploadBytesPerSecond + " downloadBytesPerSecond=" + trafficStatistics.downloadBytesPerSecond);
                report.append('\n');
                ProbeResults probeResults = reportState.probes;
                DiagnosticItem hostReachability = probeResults.hostReachability;
                DiagnosticStatus hostReachabilityStatus = hostReachability.status;
                // Each of the four probes has its detail passed through sanitizeLog, while its
                // status is appended as it is.
                String hostReachabilityDetail = PairingViewModel.sanitizeLog(sensitiveValues, hostReachability.detail);
                report.append("hostReachability=" + hostReachabilityStatus + " " + hostReachabilityDetail);
                report.append('\n');
                DiagnosticItem socksAuthentication = probeResults.socksAuthentication;
                DiagnosticStatus socksAuthenticationStatus = socksAuthentication.status;
                String socksAuthenticationDetail = PairingViewModel.sanitizeLog(sensitiveValues, socksAuthentication.detail);
                report.append("socksAuthentication=" + socksAuthenticationStatus + " " + socksAuthenticationDetail);
                // Fixed marker line written between the SOCKS authentication and host DNS probe
                // lines.
                report.append("\nprobeScope=direct-host-gateway-outside-tun\n");
                DiagnosticItem hostDnsProbe = probeResults.hostDnsProbe;
                DiagnosticStatus hostDnsProbeStatus = hostDnsProbe.status;
                String hostDnsProbeDetail = PairingViewModel.sanitizeLog(sensitiveValues, hostDnsProbe.detail);
                report.append("hostDnsProbe=" + hostDnsProbeStatus + " " + hostDnsProbeDetail);
                report.append('\n');
                DiagnosticItem hostTcpProbe = probeResults.hostTcpProbe;
                DiagnosticStatus hostTcpProbeStatus = hostTcpProbe.status;
                String hostTcpProbeDetail = PairingViewModel.sanitizeLog(sensitiveValues, hostTcpProbe.detail);
                report.append("hostTcpProbe=" + hostTcpProbeStatus + " " + hostTcpProbeDetail);
                report.append("\nlogs:\n");
                // An empty log still gets a logs section, holding the single entry - none.
                if (logLines.isEmpty()) {
                    report.append("- none\n");
                } else {
                    for (Object line : logLines) {
                        report.append("- " + (String) line);
                        report.append('\n');
                    }
                }
                // Drop trailing whitespace from the report.
                String reportText = report.toString();
                CharSequence trimmed = "";
                // Scans back from the last character to the last non-whitespace one. The report
                // ends with a newline, so that newline is removed, and a report made only of
                // whitespace would leave an empty string.
                for (int end = reportText.length() - 1; end >= 0; end--) {
                    if (!CharsKt.isWhitespace(reportText.charAt(end))) {
                        trimmed = reportText.subSequence(0, end + 1);
                        break;
                    }
                }
                intent.putExtra("android.intent.extra.TEXT", trimmed.toString());
                // Wraps the share intent in a chooser titled share_diagnostics, so the user picks
                // the receiving app.
                mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.share_diagnostics)));
                return unit;
            }
            case 7: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // Opens the system VPN settings screen through its standard intent action.
                context.startActivity(new Intent("android.settings.VPN_SETTINGS"));
                return unit;
            }
            // Dismisses the pairing message by writing null to its flow.
            case 8:
                ((PairingViewModel) target).message.setValue(null);
                return unit;
            case 9:
                // Kinds 9 and 11 make the same update install call on the activity.
                MainActivity.launchUpdateInstall((MainActivity) target);
                return unit;
            case 10: {
                ControlManager controlManager = (ControlManager) target;
                MutableStateFlow state = controlManager.state;
                // Writes back a copy derived from the current control state, using the fixed
                // arguments shown.
                state.setValue(DeeNovaControlState.copy((DeeNovaControlState) state.getValue(), null, false, null, 119));
                return unit;
            }
            case 11:
                MainActivity.launchUpdateInstall((MainActivity) target);
                return unit;
            case 12: {
                MutableStateFlow state = ((OtaUpdateChecker) target).state;
                // A download in progress is left alone; any other OTA state is reset to IDLE.
                if (!(state.getValue() instanceof UpdateDownloading)) {
                    state.setValue(OtaStates.IDLE);
                }
                return unit;
            }
            case 13: {
                MainActivity mainActivity = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                ScanOptions scanOptions = new ScanOptions();
                // Restricts the scanner to QR codes.
                scanOptions.setDesiredBarcodeFormats(Arrays.asList("QR_CODE"));
                String string = mainActivity.getString(R.string.scan_qr_prompt);
                HashMap hashMap = (HashMap) scanOptions.getMoreExtras();
                // The prompt is set only when the string resource resolves to non-null, while beep
                // and orientation lock are always turned off.
                if (string != null) {
                    hashMap.put("PROMPT_MESSAGE", string);
                }
                hashMap.put("BEEP_ENABLED", Boolean.FALSE);
                hashMap.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                // Starts the scan through the activity's settingsLauncher with these options.
                mainActivity.settingsLauncher.launch(scanOptions);
                return unit;
            }
            default:
                // Any kind outside 2..13 reaches this and throws, with the bad kind named in the
                // message.
                throw new IllegalStateException("no UI action " + this.kind);
        }
    }
}
