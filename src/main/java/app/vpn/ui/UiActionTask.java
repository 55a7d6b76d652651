package app.vpn.ui;

import S2.A_2;

import V2.M_2;

import app.vpn.ui.l_2;
import app.vpn.ui.r_2;
import app.vpn.ui.s_2;

import app.main.DiagnosticItem;
import app.main.DiagnosticStatus;
import app.main.PairingViewModel;
import app.main.ProbeResults;
import app.main.ReportState;
import app.main.TestResultTask;

import app.control.ControlManager;
import app.control.ControlState;

import app.update.OtaStates;
import app.update.OtaUpdateChecker;
import app.update.UpdateDownloading;

import app.pairing.PairedHostProfile;
import app.pairing.ProxyScope;

import app.proxy.TrafficStatistics;

import app.runtime.ServiceState;

import c.t_2;

import util.collect.I_2;

import t0.F_2;
import t0.Y_2;

import t2.x_2;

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

/**
 * Kind is fixed at construction and selects one action in a(); kind 16 and kinds above 17 return a
 * value, the rest return unit.
 */
public final class UiActionTask extends H2.i_2 implements G2.a {
    public final int kind;

    public UiActionTask(int arity, Object receiver, Class ownerClass, String name, String signature, int flags, int kind) {
        super(arity, flags, ownerClass, receiver, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object a() {
        r_2 inactive = r_2.Inactive;
        x_2 unit = x_2.a;
        // Every case casts this target to its own type, so each kind must be built with a matching
        // receiver or a ClassCastException follows.
        Object target = this.e;
        switch (this.kind) {
            case 0: {
                ObserverHolder holder = (ObserverHolder) target;
                s_2 activeNode = (s_2) holder.reference.get();
                I_2 observers = holder.observers;
                I_2 pending = holder.pending;
                // A cleared reference leaves no node to report from, so every pending observer
                // gets Inactive.
                if (activeNode == null) {
                    // Tell every observer still pending that it is inactive.
                    Object[] elements = pending.b;
                    long[] metadata = pending.a_2;
                    // metadata holds one byte per slot, eight per long; with fewer than two longs
                    // nothing is scanned.
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long slots = metadata[group];
                            // Skips a group whose eight bytes all have bit 7 set and bit 0 clear;
                            // none of those bytes could pass the below-128 test.
                            if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                                // Yields 8 for earlier groups and 7 for the last one; with
                                // lastGroup 2, the groups scan 8, 8 and 7 slots.
                                int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slotCount; slot++) {
                                    // Only bytes below 128 have an element to notify; it sits at
                                    // group * 8 + slot, so group 1 slot 3 is index 11.
                                    if ((slots & 0xffL) < 128L) {
                                        ((StateObserver) elements[(group << 3) + slot]).onStateChanged(inactive);
                                    }
                                    // Moves the next slot's byte into the low eight bits.
                                    slots >>= 8;
                                }
                                // Only the last group scans fewer than 8 slots, so the sweep ends
                                // here.
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (group == lastGroup) {
                                break;
                            }
                            group++;
                        }
                    }
                } else if (activeNode.q_3) {
                    // Only an attached node (q_3) gets here; when q_3 is false no observer is
                    // notified before action runs. D0 runs before C0 reads the state.
                    if (observers.c(activeNode)) {
                        activeNode.D0();
                    }
                    r_2 state = activeNode.C0();
                    if (!activeNode.d.q_3) {
                        q0.a.b("visitAncestors called on an unattached node");
                    }
                    // Walk up the ancestors: the nearest observer gets the node's state, farther ones ActiveParent.
                    V.o_2 node = activeNode.d;
                    F_2 layoutNode = t0.f_2.u(activeNode);
                    int targetCount = 0;
                    while (layoutNode != null) {
                        // 5120 is 1024 + 4096; a layout node whose g_2 has neither bit is skipped
                        // as a whole.
                        if ((layoutNode.G.e.g_2 & 5120) != 0) {
                            for (; node != null; node = node.h) {
                                int kindSet = node.f;
                                // Only nodes carrying 1024 or 4096 are examined, and only the 1024
                                // bit raises targetCount.
                                if ((kindSet & 5120) != 0) {
                                    if ((kindSet & 1024) != 0) {
                                        targetCount++;
                                    }
                                    if (node instanceof StateObserver && pending.c(node)) {
                                        // targetCount rises before this test, so observers get
                                        // state until a second 1024 node is counted, that node
                                        // included; after that they get ActiveParent.
                                        if (targetCount <= 1) {
                                            ((StateObserver) node).onStateChanged(state);
                                        } else {
                                            ((StateObserver) node).onStateChanged(r_2.ActiveParent);
                                        }
                                        // Each notified node goes through pending.j; the closing
                                        // sweep only covers what pending still holds.
                                        pending.j(node);
                                    }
                                }
                            }
                        }
                        // Moves to the parent layout node and restarts at the head (d) of its
                        // chain; no parent or no chain ends the walk.
                        layoutNode = layoutNode.t();
                        if (layoutNode != null) {
                            Y_2 nodeChain = layoutNode.G;
                            if (nodeChain != null) {
                                node = nodeChain.d;
                                continue;
                            }
                        }
                        node = null;
                    }
                    // Tell every observer still pending that it is inactive.
                    Object[] elements = pending.b;
                    long[] metadata = pending.a_2;
                    int lastGroup = metadata.length - 2;
                    if (lastGroup >= 0) {
                        int group = 0;
                        while (true) {
                            long slots = metadata[group];
                            // Same sweep as in the cleared-reference branch; observers reached by
                            // the walk were already passed to pending.j.
                            if ((~slots << 7 & slots & 0x8080808080808080L) != 0x8080808080808080L) {
                                int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                for (int slot = 0; slot < slotCount; slot++) {
                                    if ((slots & 0xffL) < 128L) {
                                        ((StateObserver) elements[(group << 3) + slot]).onStateChanged(inactive);
                                    }
                                    slots >>= 8;
                                }
                                if (slotCount != 8) {
                                    break;
                                }
                            }
                            if (group == lastGroup) {
                                break;
                            }
                            group++;
                        }
                    }
                }
                // Runs after every branch, including a detached node; action runs before observers
                // and pending are cleared and dirty is reset.
                holder.action.a();
                observers.b();
                pending.b();
                holder.dirty = false;
                return unit;
            }
            case 1: {
                l_2 resetHandler = (l_2) target;
                // Short-circuit: f.C0 is not called when l is null.
                if (resetHandler.l == null || resetHandler.f.C0() == inactive) {
                    resetHandler.c.a();
                }
                return unit;
            }
            case 2:
                MainActivity.connectVpn((MainActivity) target);
                return unit;
            case 3: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                // This and the retry case start ClientVpnService with an action string that the
                // service has to recognise.
                context.startService(new Intent(context, ClientVpnService.class).setAction("com.lanbeno.client.action.DISCONNECT"));
                return unit;
            }
            case 4: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                context.startService(new Intent(context, ClientVpnService.class).setAction("com.lanbeno.client.action.RETRY"));
                return unit;
            }
            case 5: {
                PairingViewModel pairingViewModel = (PairingViewModel) target;
                // A probe already running ignores the tap; an active VPN is reported before a
                // missing profile is checked.
                if (!((ProbeResults) pairingViewModel.draftFlow.getValue()).running) {
                    if (pairingViewModel.isVpnActive()) {
                        pairingViewModel.messageFlow.j(pairingViewModel.context.getString(R.string.probe_vpn_active));
                    } else {
                        PairedHostProfile pairedHostProfile = (PairedHostProfile) ((M_2) pairingViewModel.profiles.store.selectedProfile).getValue();
                        if (pairedHostProfile == null) {
                            pairingViewModel.messageFlow.j(pairingViewModel.context.getString(R.string.probe_requires_profile));
                        } else {
                            // The profile selected at this moment is passed to TestResultTask.
                            A_2.t(androidx.lifecycle.I_2.g(pairingViewModel), null, null, new TestResultTask(pairingViewModel, pairedHostProfile, null), 3);
                        }
                    }
                }
                return unit;
            }
            case 6: {
                MainActivity mainActivity = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", mainActivity.getString(R.string.diagnostic_subject));
                ReportState reportState = (ReportState) ((M_2) mainActivity.getMainViewModel().reportHolder.state).getValue();
                ServiceState serviceState = reportState.service;
                PairedHostProfile profile = reportState.profile;
                String username = profile != null ? profile.username : null;
                String sessionCredential = profile != null ? profile.sessionCredential : null;
                String certificateFingerprint = profile != null ? profile.certificateFingerprint : null;
                String deviceId = profile != null ? profile.deviceId : null;
                // With no profile all four entries are null.
                ArrayList secrets = u2.m_2.I0(new String[]{username, sessionCredential, certificateFingerprint, deviceId});
                ArrayList sensitiveValues = new ArrayList<>();
                for (Object value : secrets) {
                    // Entries for which P2.m_2.u0 is true are dropped; the rest are masked by
                    // sanitizeLog in log lines, dnsMode and probe details.
                    if (!P2.m_2.u0((String) value)) {
                        sensitiveValues.add(value);
                    }
                }
                Iterable recentLogs = u2.l_2.a1(20, serviceState.logs);
                ArrayList logLines = new ArrayList<>(u2.n_2.L0(recentLogs, 10));
                // Every log line is masked; counters, states and the port are written as they are.
                for (String line : (Iterable<String>) recentLogs) {
                    logLines.add(PairingViewModel.sanitizeLog(sensitiveValues, line));
                }
                String endpoint = "none";
                if (profile != null) {
                    // An IPv4 host keeps only its first three octets; any other host is hidden.
                    List parts = P2.m_2.w0(profile.host, new char[]{'.'}, 6);
                    String maskedHost;
                    masked: {
                        invalid: {
                            if (parts.size() == 4) {
                                for (String part : (List<String>) parts) {
                                    M2.b_2 octetRange = new M2.d_2(0, 255, 1);
                                    Integer octet = P2.t_2.i0(part);
                                    if (octet != null) {
                                        int octetValue = octet;
                                        // A null parse or a value outside the range sends the host
                                        // to the redacted branch.
                                        if (octetValue >= 0 && octetValue <= octetRange.e) {
                                            continue;
                                        }
                                    }
                                    break invalid;
                                }
                                List firstThree;
                                // parts has four entries here, so the first three are taken.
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
                                            firstThree = Z.d_2.y0(taken.get(0));
                                        }
                                    } else {
                                        firstThree = u2.t_2.d;
                                    }
                                } else {
                                    firstThree = u2.l_2.c1(parts);
                                }
                                // Joins the three octets with dots and appends ".x".
                                maskedHost = u2.l_2.T0(firstThree, ".", null, null, null, 62) + ".x";
                                break masked;
                            }
                        }
                        maskedHost = "[REDACTED-HOST]";
                    }
                    // endpoint stays "none" when unpaired; otherwise it is masked host, colon and
                    // port, e.g. 10.0.0.x:1080.
                    endpoint = maskedHost + ':' + profile.port;
                }
                StringBuilder report = new StringBuilder("D,Nova client \u2014 sanitized diagnostic report\nversion=2.0.0\n");
                report.append("android=" + Build.VERSION.RELEASE + " sdk=" + Build.VERSION.SDK_INT);
                report.append('\n');
                report.append("generatedAtMillis=" + System.currentTimeMillis());
                report.append('\n');
                report.append("paired=" + (profile != null) + " endpoint=" + endpoint + " pinConfigured=" + (profile != null));
                report.append('\n');
                report.append("status=" + serviceState.status + " tun=" + serviceState.tunnelState + " tls=" + serviceState.tlsState);
                report.append('\n');
                ProxyScope proxyScope = reportState.routing.scope;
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
                String hostReachabilityDetail = PairingViewModel.sanitizeLog(sensitiveValues, hostReachability.detail);
                report.append("hostReachability=" + hostReachabilityStatus + " " + hostReachabilityDetail);
                report.append('\n');
                DiagnosticItem socksAuthentication = probeResults.socksAuthentication;
                DiagnosticStatus socksAuthenticationStatus = socksAuthentication.status;
                String socksAuthenticationDetail = PairingViewModel.sanitizeLog(sensitiveValues, socksAuthentication.detail);
                report.append("socksAuthentication=" + socksAuthenticationStatus + " " + socksAuthenticationDetail);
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
                // An empty log list still writes "- none", so the logs section is never blank.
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
                // Keeps text up to the last character l0.c_2.K rejects; if K accepts every
                // character the result is empty. The newline after the last log line is removed
                // this way.
                for (int end = reportText.length() - 1; end >= 0; end--) {
                    if (!l0.c_2.K(reportText.charAt(end))) {
                        trimmed = reportText.subSequence(0, end + 1);
                        break;
                    }
                }
                intent.putExtra("android.intent.extra.TEXT", trimmed.toString());
                // The chooser lets the user pick the target app.
                mainActivity.startActivity(Intent.createChooser(intent, mainActivity.getString(R.string.share_diagnostics)));
                return unit;
            }
            case 7: {
                Context context = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                context.startActivity(new Intent("android.settings.VPN_SETTINGS"));
                return unit;
            }
            case 8:
                ((PairingViewModel) target).messageFlow.j(null);
                return unit;
            case 9:
                // Kinds 9 and 11 perform the same install launch.
                MainActivity.launchUpdateInstall((MainActivity) target);
                return unit;
            case 10: {
                ControlManager controlManager = (ControlManager) target;
                M_2 state = controlManager.state;
                state.k(null, ControlState.copy((ControlState) state.getValue(), null, false, null, 119));
                return unit;
            }
            case 11:
                MainActivity.launchUpdateInstall((MainActivity) target);
                return unit;
            case 12: {
                M_2 state = ((OtaUpdateChecker) target).state;
                // A download in progress keeps its state; any other state returns to IDLE.
                if (!(state.getValue() instanceof UpdateDownloading)) {
                    state.k(null, OtaStates.IDLE);
                }
                return unit;
            }
            case 13: {
                MainActivity mainActivity = (MainActivity) target;
                int defaultValue = MainActivity.DEFAULT_VALUE;
                Y1.v_2 scanOptions = new Y1.v_2();
                // Limits the scan to QR codes, with beep off and orientation left unlocked.
                scanOptions.b = Arrays.asList("QR_CODE");
                String string = mainActivity.getString(R.string.scan_qr_prompt);
                HashMap hashMap = scanOptions.a;
                // The prompt is added only when getString returns non-null.
                if (string != null) {
                    hashMap.put("PROMPT_MESSAGE", string);
                }
                hashMap.put("BEEP_ENABLED", Boolean.FALSE);
                hashMap.put("SCAN_ORIENTATION_LOCKED", Boolean.FALSE);
                mainActivity.settingsLauncher.v(scanOptions);
                return unit;
            }
            // Kinds 14 and 15 make the same call.
            case 14:
                ((t_2) target).e();
                return unit;
            case 15:
                ((t_2) target).e();
                return unit;
            case 16: {
                View view = (View) target;
                // Z0.a.f runs only on API 30 and up; a capture wrapper is returned only on 29 and
                // up with a session, otherwise null.
                if (Build.VERSION.SDK_INT >= 30) {
                    Z0.a.f(view);
                }
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentCaptureSession session = V0.d_2.a(view);
                    if (session != null) {
                        return new x0.a(session, view);
                    }
                    return null;
                }
                return null;
            }
            case 17: {
                u0.s_2 view = (u0.s_2) target;
                // Clears focus when the view or a descendant holds it.
                if (view.isFocused() || view.hasFocus()) {
                    view.clearFocus();
                } else if (view.hasFocus()) {
                    View focused = view.findFocus();
                    if (focused != null) {
                        focused.clearFocus();
                    }
                    view.clearFocus();
                }
                return unit;
            }
            // Any kind not listed returns the target's x() result.
            default:
                return ((u0.s_2) target).x();
        }
    }
}
