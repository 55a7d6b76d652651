package app.main;

import G.K0_2;

import J.U0_2;

import app.control.ControlManager;
import app.control.ControlPayload;
import app.control.ControlPayloadCompanion;
import app.control.ControlState;
import app.control.NoticeAction;
import app.control.TelemetryConsent;
import app.coroutines.BoundMethodReference;
import app.runtime.ServiceStatus;
import app.dialogs.DialogsKt;
import app.pairing.PairedHostProfile;
import app.vpn.ui.UiActionTask;
import app.theme.ThemeKt;
import app.ui.MainScreenKt;
import app.update.OtaState;
import app.update.OtaUpdateChecker;

import com.lanbeno.client.MainActivity;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the main screen in nested layers chosen by id. Any id other than 0 or 1 sets the layout
 * direction and nests id 1. Id 1 applies AppTheme and nests id 0, which is the screen itself. So
 * building with id 2 gives the whole chain.
 */
public final class MainScreenLambda implements Function2 {

    public final int id;
    public final MainActivity activity;

    /**
     * Only 0 and 1 have their own branches; every other id takes the default branch.
     */
    public MainScreenLambda(MainActivity mainActivity, int i) {
        this.id = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Unit unit = Unit.INSTANCE;
        final MainActivity mainActivity = this.activity;
        switch (this.id) {
            case 0: {
                J.p_2 composer = (J.p_2) obj;
                // The body runs unless the low two bits of the flag equal 2 and composer.A() is
                // true. For example, flag 6 gives 6 & 3 = 2 and can go to composer.Q(), while flag
                // 7 gives 3 and always runs the body.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.A()) {
                    Object[] objArr = new Object[0];
                    composer.V(5004770);
                    boolean changed = composer.i(mainActivity);
                    Object remembered = composer.K();
                    J.U_2 emptyValue = J.k_2.a;
                    // Every block below works the same way. A new object is built and stored only
                    // when a watched input reports a change or nothing is remembered yet.
                    // Otherwise the remembered object is reused, so each callback keeps the same
                    // instance between passes.
                    if (changed || remembered == emptyValue) {
                        remembered = new ResetLambda(mainActivity, 2);
                        composer.e0(remembered);
                    }
                    Function0 initialValue = (Function0) remembered;
                    composer.p(false);
                    // mutableState holds a Boolean, and its initial value comes from ResetLambda.
                    // When it is true and no update is required, the dialog further down is shown.
                    J.Z_2 mutableState = (J.Z_2) l0.c_2.O(objArr, null, initialValue, composer, 0, 6);
                    int stability = MainActivity.stability;
                    J.Z_2 uiState = J.b_2.j(mainActivity.getViewModel().uiState, composer);
                    U0_2 otaState = J.b_2.j(mainActivity.getOtaUpdateChecker().state, composer);
                    Lazy lazyDependency = mainActivity.lazyDependency;
                    J.Z_2 controlState = J.b_2.j(((ControlManager) lazyDependency.getValue()).state, composer);
                    Object remembered2 = composer.K();
                    // The scope is remembered without any key, so it is created on the first pass
                    // and reused after that.
                    if (remembered2 == emptyValue) {
                        remembered2 = J.b_2.k(composer);
                        composer.e0(remembered2);
                    }
                    S2.y_2 coroutineScope = (S2.y_2) remembered2;
                    composer.V(5004770);
                    boolean changed2 = composer.i(mainActivity);
                    Object remembered3 = composer.K();
                    if (changed2 || remembered3 == emptyValue) {
                        remembered3 = new ServiceStartTask(mainActivity, null);
                        composer.e0(remembered3);
                    }
                    Function2 serviceStartTask = (Function2) remembered3;
                    composer.p(false);
                    // Both tasks are paired with the constant unit, so that argument is the same
                    // on every pass.
                    J.b_2.e(serviceStartTask, composer, unit);
                    composer.V(5004770);
                    boolean changed3 = composer.i(mainActivity);
                    Object remembered4 = composer.K();
                    if (changed3 || remembered4 == emptyValue) {
                        remembered4 = new ScreenStateLambda(mainActivity, null);
                        composer.e0(remembered4);
                    }
                    Function2 screenStateTask = (Function2) remembered4;
                    composer.p(false);
                    J.b_2.e(screenStateTask, composer, unit);
                    // Each of the next three tasks is paired with one value read here:
                    // connection.enabled, connection.status and updateRequired.
                    Boolean bool = ((TunnelUiState) uiState.getValue()).connection.enabled;
                    composer.V(-1633490746);
                    // The single | means both g and i are called on every pass, whatever the first
                    // call returns.
                    boolean changed4 = composer.g(uiState) | composer.i(mainActivity);
                    Object remembered5 = composer.K();
                    if (changed4 || remembered5 == emptyValue) {
                        remembered5 = new OtaLambda(mainActivity, uiState, null);
                        composer.e0(remembered5);
                    }
                    Function2 otaTask = (Function2) remembered5;
                    composer.p(false);
                    J.b_2.e(otaTask, composer, bool);
                    ServiceStatus status = ((TunnelUiState) uiState.getValue()).connection.status;
                    composer.V(-1633490746);
                    boolean changed5 = composer.i(mainActivity) | composer.g(uiState);
                    Object remembered6 = composer.K();
                    if (changed5 || remembered6 == emptyValue) {
                        remembered6 = new TunnelStatusLambda(mainActivity, uiState, null);
                        composer.e0(remembered6);
                    }
                    Function2 tunnelStatusTask = (Function2) remembered6;
                    composer.p(false);
                    J.b_2.e(tunnelStatusTask, composer, status);
                    Boolean bool2 = ((ControlState) controlState.getValue()).updateRequired;
                    composer.V(-1633490746);
                    boolean changed6 = composer.g(controlState) | composer.i(mainActivity);
                    Object remembered7 = composer.K();
                    if (changed6 || remembered7 == emptyValue) {
                        remembered7 = new NoticeLambda(mainActivity, controlState, null);
                        composer.e0(remembered7);
                    }
                    Function2 noticeTask = (Function2) remembered7;
                    composer.p(false);
                    J.b_2.e(noticeTask, composer, bool2);
                    composer.V(-1746271574);
                    // onAction is rebuilt when the scope, the activity or uiState reports a
                    // change. MainScreen uses it, and so do both buttons of the consent prompt.
                    boolean changed7 = composer.i(coroutineScope) | composer.i(mainActivity) | composer.g(uiState);
                    Object remembered8 = composer.K();
                    if (changed7 || remembered8 == emptyValue) {
                        remembered8 = new ConnectionStateMapper(coroutineScope, mainActivity, uiState, 0);
                        composer.e0(remembered8);
                    }
                    Function1 onAction = (Function1) remembered8;
                    composer.p(false);
                    Long startedAt = ((TunnelUiState) uiState.getValue()).session.startedAt;
                    PairedHostProfile profile = ((TunnelUiState) uiState.getValue()).profile;
                    // These are the four keys for the status-change task. The profile id is null
                    // when no profile is paired.
                    Object[] objArr2 = {startedAt, profile != null ? profile.id : null,
                            ((TunnelUiState) uiState.getValue()).connection.status,
                            ((TunnelUiState) uiState.getValue()).connection.error};
                    composer.V(-1633490746);
                    boolean changed8 = composer.g(uiState) | composer.i(mainActivity);
                    Object remembered9 = composer.K();
                    if (changed8 || remembered9 == emptyValue) {
                        remembered9 = new StatusChangeTask(mainActivity, uiState, null);
                        composer.e0(remembered9);
                    }
                    Function2 statusChangeTask = (Function2) remembered9;
                    composer.p(false);
                    x2.h_2 effectContext = composer.b.h();
                    // Exactly four entries are copied, one per key. The |= does not short-circuit,
                    // so g is called for every key.
                    Object[] keys = Arrays.copyOf(objArr2, 4);
                    boolean keysChanged = false;
                    for (Object key : keys) {
                        keysChanged |= composer.g(key);
                    }
                    Object remembered10 = composer.K();
                    // The wrapper around effectContext and statusChangeTask is replaced only when
                    // a key changed or nothing is remembered yet.
                    if (keysChanged || remembered10 == emptyValue) {
                        composer.e0(new J.S_2(effectContext, statusChangeTask));
                    }
                    // The state is read once here, so MainScreen gets a single snapshot instead of
                    // separate reads.
                    TunnelUiState tunnelUiState = (TunnelUiState) uiState.getValue();
                    composer.V(5004770);
                    boolean changed9 = composer.i(mainActivity);
                    Object remembered11 = composer.K();
                    if (changed9 || remembered11 == emptyValue) {
                        // Callbacks bound to MainActivity are checked against the activity.
                        // Callbacks bound to the view model are checked against the instance
                        // returned by getViewModel() at that point.
                        remembered11 = new UiActionTask(0, mainActivity, MainActivity.class, "scanQr", "scanQr()V", 0, 13);
                        composer.e0(remembered11);
                    }
                    composer.p(false);
                    Function0 onScanQr = (Function0) remembered11;
                    ProxyCheckViewModel viewModel = mainActivity.getViewModel();
                    composer.V(5004770);
                    boolean changed10 = composer.i(viewModel);
                    Object remembered12 = composer.K();
                    if (changed10 || remembered12 == emptyValue) {
                        remembered12 = new BoundMethodReference(1, viewModel, ProxyCheckViewModel.class, "importPairingProfile", "importPairingProfile(Ljava/lang/String;)V", 0, 1);
                        composer.e0(remembered12);
                    }
                    composer.p(false);
                    Function1 onImportProfile = (Function1) remembered12;
                    ProxyCheckViewModel viewModel2 = mainActivity.getViewModel();
                    composer.V(5004770);
                    boolean changed11 = composer.i(viewModel2);
                    Object remembered13 = composer.K();
                    if (changed11 || remembered13 == emptyValue) {
                        remembered13 = new BoundMethodReference(1, viewModel2, ProxyCheckViewModel.class, "pairWithCode", "pairWithCode(Ljava/lang/String;)V", 0, 2);
                        composer.e0(remembered13);
                    }
                    composer.p(false);
                    Function1 onPairWithCode = (Function1) remembered13;
                    composer.V(5004770);
                    boolean changed12 = composer.i(mainActivity);
                    Object remembered14 = composer.K();
                    if (changed12 || remembered14 == emptyValue) {
                        remembered14 = new UiActionTask(0, mainActivity, MainActivity.class, "requestVpnAndConnect", "requestVpnAndConnect()V", 0, 2);
                        composer.e0(remembered14);
                    }
                    composer.p(false);
                    Function0 onConnect = (Function0) remembered14;
                    composer.V(5004770);
                    boolean changed13 = composer.i(mainActivity);
                    Object remembered15 = composer.K();
                    if (changed13 || remembered15 == emptyValue) {
                        remembered15 = new UiActionTask(0, mainActivity, MainActivity.class, "stopTunnel", "stopTunnel()V", 0, 3);
                        composer.e0(remembered15);
                    }
                    composer.p(false);
                    Function0 onStop = (Function0) remembered15;
                    composer.V(5004770);
                    boolean changed14 = composer.i(mainActivity);
                    Object remembered16 = composer.K();
                    if (changed14 || remembered16 == emptyValue) {
                        remembered16 = new UiActionTask(0, mainActivity, MainActivity.class, "retryTunnel", "retryTunnel()V", 0, 4);
                        composer.e0(remembered16);
                    }
                    composer.p(false);
                    Function0 onRetry = (Function0) remembered16;
                    ProxyCheckViewModel viewModel3 = mainActivity.getViewModel();
                    composer.V(5004770);
                    boolean changed15 = composer.i(viewModel3);
                    Object remembered17 = composer.K();
                    if (changed15 || remembered17 == emptyValue) {
                        Class<ProxyCheckViewModel> viewModelClass = ProxyCheckViewModel.class;
                        // saveSettings takes six arguments, which matches the Function6 cast
                        // below.
                        remembered17 = new SaveSettingsReference(6, 0, viewModelClass, viewModel3, "saveSettings", "saveSettings(Lcom/lanbeno/protocol/RoutingMode;Ljava/lang/String;Lcom/lanbeno/protocol/DisconnectBehavior;Lcom/lanbeno/protocol/PerformanceProfile;ZLjava/lang/String;)V");
                        composer.e0(remembered17);
                    }
                    composer.p(false);
                    Function6 onSaveSettings = (Function6) remembered17;
                    ProxyCheckViewModel viewModel4 = mainActivity.getViewModel();
                    composer.V(5004770);
                    boolean changed16 = composer.i(viewModel4);
                    Object remembered18 = composer.K();
                    if (changed16 || remembered18 == emptyValue) {
                        remembered18 = new UiActionTask(0, viewModel4, ProxyCheckViewModel.class, "runDiagnostics", "runDiagnostics()V", 0, 5);
                        composer.e0(remembered18);
                    }
                    composer.p(false);
                    Function0 onRunDiagnostics = (Function0) remembered18;
                    composer.V(5004770);
                    boolean changed17 = composer.i(mainActivity);
                    Object remembered19 = composer.K();
                    if (changed17 || remembered19 == emptyValue) {
                        remembered19 = new UiActionTask(0, mainActivity, MainActivity.class, "shareDiagnosticReport", "shareDiagnosticReport()V", 0, 6);
                        composer.e0(remembered19);
                    }
                    composer.p(false);
                    Function0 onShareReport = (Function0) remembered19;
                    composer.V(5004770);
                    boolean changed18 = composer.i(mainActivity);
                    Object remembered20 = composer.K();
                    if (changed18 || remembered20 == emptyValue) {
                        remembered20 = new UiActionTask(0, mainActivity, MainActivity.class, "openAlwaysOnSettings", "openAlwaysOnSettings()V", 0, 7);
                        composer.e0(remembered20);
                    }
                    composer.p(false);
                    Function0 onOpenAlwaysOn = (Function0) remembered20;
                    ProxyCheckViewModel viewModel5 = mainActivity.getViewModel();
                    composer.V(5004770);
                    boolean changed19 = composer.i(viewModel5);
                    Object remembered21 = composer.K();
                    if (changed19 || remembered21 == emptyValue) {
                        remembered21 = new UiActionTask(0, viewModel5, ProxyCheckViewModel.class, "clearNotice", "clearNotice()V", 0, 8);
                        composer.e0(remembered21);
                    }
                    composer.p(false);
                    Function0 onClearNotice = (Function0) remembered21;
                    // Consent is read before MainScreen is called and passed to it as an argument.
                    TelemetryConsent consent = ((ControlState) controlState.getValue()).consent;
                    U0_2 currentControlState = controlState;
                    MainScreenKt.MainScreen(tunnelUiState, onScanQr, onImportProfile, onPairWithCode, onConnect, onStop, onRetry, onSaveSettings, onRunDiagnostics, onShareReport, onOpenAlwaysOn, onClearNotice, consent, onAction, composer, 0);
                    // At most one overlay is shown per pass, in this priority order: the
                    // update-required prompt, the mutableState dialog, the consent prompt, the
                    // notice, and otherwise the OTA placeholder.
                    if (((ControlState) currentControlState.getValue()).updateRequired) {
                        composer.V(573529414);
                        OtaState otaValue = (OtaState) otaState.getValue();
                        composer.V(-1633490746);
                        boolean changed20 = composer.i(coroutineScope) | composer.i(mainActivity);
                        Object remembered22 = composer.K();
                        if (changed20 || remembered22 == emptyValue) {
                            remembered22 = new ConnectLauncher(coroutineScope, mainActivity, 0);
                            composer.e0(remembered22);
                        }
                        Function0 onLaunch = (Function0) remembered22;
                        composer.p(false);
                        composer.V(5004770);
                        boolean changed21 = composer.i(mainActivity);
                        Object remembered23 = composer.K();
                        if (changed21 || remembered23 == emptyValue) {
                            remembered23 = new UiActionTask(0, mainActivity, MainActivity.class, "launchOtaInstaller", "launchOtaInstaller()V", 0, 9);
                            composer.e0(remembered23);
                        }
                        composer.p(false);
                        Function0 onInstall = (Function0) remembered23;
                        composer.V(1849434622);
                        Object remembered24 = composer.K();
                        // This dismiss action has no key, so it is built once and never rebuilt.
                        if (remembered24 == emptyValue) {
                            remembered24 = new DefaultValueProvider(0);
                            composer.e0(remembered24);
                        }
                        Function0 onDismiss = (Function0) remembered24;
                        composer.p(false);
                        ControlPayload payload = ((ControlState) currentControlState.getValue()).payload;
                        String message;
                        // The message is null when there is no payload; the line after the if/else
                        // turns it into "".
                        if (payload != null) {
                            ControlPayloadCompanion companion = ControlPayload.Companion;
                            Locale locale = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale, "locale");
                            boolean english = Intrinsics.areEqual(locale.getLanguage(), "en");
                            String localizedMessage = payload.localizedMessage;
                            message = payload.englishMessage;
                            // English prefers the English text, other languages the localized one; each falls back when blank.
                            if (english ? P2.m_2.u0(message) : !P2.m_2.u0(localizedMessage)) {
                                message = localizedMessage;
                            }
                        } else {
                            message = null;
                        }
                        // So showPlaceholder never gets a null message in the update-required
                        // branch.
                        String str = message == null ? "" : message;
                        composer.V(-1633490746);
                        boolean changed22 = composer.i(coroutineScope) | composer.i(mainActivity);
                        Object remembered25 = composer.K();
                        if (changed22 || remembered25 == emptyValue) {
                            remembered25 = new ConnectLauncher(coroutineScope, mainActivity, 1);
                            composer.e0(remembered25);
                        }
                        Function0 onLaunch2 = (Function0) remembered25;
                        composer.p(false);
                        // Here the update prompt gets true and a message. The fallback branch
                        // passes false and no message.
                        MainScreenKt.showPlaceholder(otaValue, onLaunch, onInstall, onDismiss, true, str, onLaunch2, composer, 27648, 0);
                        composer.p(false);
                    } else if (((Boolean) mutableState.getValue()).booleanValue()) {
                        composer.V(600322829);
                        composer.V(5004770);
                        boolean changed23 = composer.g(mutableState);
                        Object remembered26 = composer.K();
                        if (changed23 || remembered26 == emptyValue) {
                            // The setter is rebuilt only when mutableState itself reports a
                            // change.
                            remembered26 = new StateSetter(mutableState, 0);
                            composer.e0(remembered26);
                        }
                        Function0 onDismissRequest = (Function0) remembered26;
                        composer.p(false);
                        K0_2.a(onDismissRequest, R.k_2.d(1732369452, new ConfirmButtonContent(mutableState, mainActivity), composer), null, R.k_2.d(-160315158, new ErrorLambda(mutableState, 0), composer), ScreenContentLambda.dialogIcon, ScreenContentLambda.dialogTitle, null, 0L, 0L, 0L, 0L, 0.0F, null, composer, 1772592, 16276);
                        composer.p(false);
                    } else if (((ControlState) currentControlState.getValue()).consent == TelemetryConsent.UNKNOWN) {
                        composer.V(573590249);
                        TelemetryConsent currentConsent = ((ControlState) currentControlState.getValue()).consent;
                        composer.V(5004770);
                        boolean changed24 = composer.g(onAction);
                        Object remembered27 = composer.K();
                        if (changed24 || remembered27 == emptyValue) {
                            remembered27 = new BlockActionRunner(onAction, 0);
                            composer.e0(remembered27);
                        }
                        Function0 onAccept = (Function0) remembered27;
                        composer.p(false);
                        composer.V(5004770);
                        boolean changed25 = composer.g(onAction);
                        Object remembered28 = composer.K();
                        if (changed25 || remembered28 == emptyValue) {
                            remembered28 = new BlockActionRunner(onAction, 1);
                            composer.e0(remembered28);
                        }
                        Function0 onDecline = (Function0) remembered28;
                        composer.p(false);
                        DialogsKt.showConsent(currentConsent, onAccept, onDecline, composer, 0);
                        composer.p(false);
                    } else if (((ControlState) currentControlState.getValue()).notice != null) {
                        composer.V(573601038);
                        NoticeAction notice = ((ControlState) currentControlState.getValue()).notice;
                        // This is the same lazy ControlManager whose state drives controlState, so
                        // dismissing a notice goes back to that source.
                        ControlManager controlManager = (ControlManager) lazyDependency.getValue();
                        composer.V(5004770);
                        boolean changed26 = composer.i(controlManager);
                        Object remembered29 = composer.K();
                        if (changed26 || remembered29 == emptyValue) {
                            remembered29 = new UiActionTask(0, controlManager, ControlManager.class, "dismissNotice", "dismissNotice()V", 0, 10);
                            composer.e0(remembered29);
                        }
                        composer.p(false);
                        DialogsKt.showNotice(notice, (Function0) remembered29, composer, 0);
                        composer.p(false);
                    } else {
                        // This is the fallback placeholder. Its dismiss goes to
                        // OtaUpdateChecker.dismiss instead of the fixed action used in the
                        // update-required branch.
                        composer.V(573608222);
                        OtaState otaValue2 = (OtaState) otaState.getValue();
                        composer.V(-1633490746);
                        boolean changed27 = composer.i(coroutineScope) | composer.i(mainActivity);
                        Object remembered30 = composer.K();
                        if (changed27 || remembered30 == emptyValue) {
                            remembered30 = new ConnectLauncher(coroutineScope, mainActivity, 2);
                            composer.e0(remembered30);
                        }
                        Function0 onLaunch3 = (Function0) remembered30;
                        composer.p(false);
                        composer.V(5004770);
                        boolean changed28 = composer.i(mainActivity);
                        Object remembered31 = composer.K();
                        if (changed28 || remembered31 == emptyValue) {
                            remembered31 = new UiActionTask(0, mainActivity, MainActivity.class, "launchOtaInstaller", "launchOtaInstaller()V", 0, 11);
                            composer.e0(remembered31);
                        }
                        composer.p(false);
                        Function0 onInstall2 = (Function0) remembered31;
                        OtaUpdateChecker checker = mainActivity.getOtaUpdateChecker();
                        composer.V(5004770);
                        boolean changed29 = composer.i(checker);
                        Object remembered32 = composer.K();
                        if (changed29 || remembered32 == emptyValue) {
                            remembered32 = new UiActionTask(0, checker, OtaUpdateChecker.class, "dismiss", "dismiss()V", 0, 12);
                            composer.e0(remembered32);
                        }
                        composer.p(false);
                        Function0 onDismiss2 = (Function0) remembered32;
                        MainScreenKt.showPlaceholder(otaValue2, onLaunch3, onInstall2, onDismiss2, false, (String) null, (Function0) null, composer, 0, 112);
                        composer.p(false);
                    }
                    return unit;
                }
                composer.Q();
                return unit;
            }
            case 1: {
                J.p_2 composer2 = (J.p_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer2.A()) {
                    // Id 1 wraps id 0 in AppTheme, passing false as the first argument.
                    ThemeKt.AppTheme(false, R.k_2.d(443054291, new MainScreenLambda(mainActivity, 0), composer2), composer2, 48);
                }
                else {
                    composer2.Q();
                }
                return unit;
            }
            default: {
                J.p_2 composer3 = (J.p_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer3.A()) {
                    // Left-to-right for English, right-to-left for every other language.
                    Q0.m_2 layoutDirection = Intrinsics.areEqual(Locale.getDefault().getLanguage(), "en") ? Q0.m_2.Ltr : Q0.m_2.Rtl;
                    // The default branch wraps id 1 with the direction chosen above.
                    J.b_2.a(u0.k0_2.n.a(layoutDirection), R.k_2.d(367801235, new MainScreenLambda(mainActivity, 1), composer3), composer3, 56);
                }
                else {
                    composer3.Q();
                }
                return unit;
            }
        }
    }
}
