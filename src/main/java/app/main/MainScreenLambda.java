/*
 * Builds the activity's Compose content as three nested levels chosen by id. Any id other than 0
 * or 1 provides a layout direction from the default locale and composes level 1, level 1 wraps
 * level 0 in the app theme, and level 0 draws the main screen. Level 0 collects the tunnel UI, OTA
 * and control state flows and remembers each callback so it is rebuilt only when its captured
 * instances change. It then launches effects keyed on selected state values, calls MainScreen, and
 * adds at most one overlay in a fixed order: mandatory update, startup dialog, consent prompt,
 * unread notice, else the OTA placeholder. Every level skips its body when nothing changed and the
 * composer allows skipping.
 */
package app.main;

import android.text.TextUtils;
import android.view.View;
import androidx.compose.runtime.Composer;

import androidx.compose.runtime.State;

import app.control.ControlManager;
import app.control.DeeNovaControlPayload;
import app.control.DeeNovaControlState;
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

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller;
import androidx.compose.runtime.EffectsKt;
import androidx.compose.runtime.LaunchedEffectImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.runtime.saveable.RememberSaveableKt;
import androidx.compose.runtime.saveable.Saver;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.unit.LayoutDirection;

import java.util.Arrays;
import java.util.Locale;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function6;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import main.TunnelUiState;

public final class MainScreenLambda implements Function2 {

    /**
     * Selects the level drawn by invoke; the outer levels create the instances for 0 and 1
     * themselves.
     */
    public final int id;
    public final MainActivity activity;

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
                Composer composer = (Composer) obj;
                // The low two bits of the second argument carry the change flags, and a value of 2
                // means the inputs are unchanged. Only then, and only if the composer is also
                // skipping, does control go to skipToGroupEnd below, keeping every stored slot as
                // it is.
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // No inputs are passed, so rememberSaveable never resets on input changes; it
                    // keeps the flag across recomposition and saved-state restore and calls the
                    // initializer only when nothing was restored.
                    Object[] objArr = new Object[0];
                    // Every start/endReplaceGroup pair below brackets one remembered value with
                    // the same rule: reuse the stored slot unless a captured instance changed or
                    // the slot is still empty.
                    composer.startReplaceGroup(5004770);
                    boolean changed = composer.changedInstance(mainActivity);
                    Object remembered = composer.rememberedValue();
                    Object emptyValue = Composer.Companion.getEmpty();
                    // getEmpty marks a slot never written, which is the case on the first
                    // composition of this group; after that only changedInstance can force a
                    // rebuild.
                    if (changed || remembered == emptyValue) {
                        // The initializer is rebuilt only for a new activity instance, and even
                        // then rememberSaveable does not rerun it while a value is held.
                        remembered = new ResetLambda(mainActivity, 2);
                        composer.updateRememberedValue(remembered);
                    }
                    Function0 initialValue = (Function0) remembered;
                    composer.endReplaceGroup();
                    // This saveable flag is read by the startup-dialog branch and handed to
                    // StateSetter, ConfirmButtonContent and ErrorLambda there.
                    MutableState mutableState = RememberSaveableKt.<MutableState<Boolean>>rememberSaveable(objArr, (Saver<MutableState<Boolean>, Object>) null, (String) null, (Function0<MutableState<Boolean>>) initialValue, composer, 0, 6);
                    int stability = MainActivity.stability;
                    // collectAsState subscribes while this composition is alive and recomposes
                    // with each new value, so every getValue below ties this body to the tunnel,
                    // OTA and control flows.
                    State uiState = SnapshotStateKt.collectAsState(mainActivity.getViewModel().uiState, null, composer, 0, 1);
                    State otaState = SnapshotStateKt.collectAsState(mainActivity.getOtaUpdateChecker().state, null, composer, 0, 1);
                    Lazy lazyDependency = mainActivity.lazyDependency;
                    // The control manager comes from the activity's Lazy, which creates it on
                    // first access and returns that same instance to the unread-notice branch
                    // later.
                    State controlState = SnapshotStateKt.collectAsState(((ControlManager) lazyDependency.getValue()).state, null, composer, 0, 1);
                    // No change check here: the composition-scoped coroutine scope is made once,
                    // and its canceller cancels the scope when this composition forgets it.
                    Object remembered2 = composer.rememberedValue();
                    if (remembered2 == emptyValue) {
                        remembered2 = new CompositionScopedCoroutineScopeCanceller(EffectsKt.createCompositionCoroutineScope(EmptyCoroutineContext.INSTANCE, composer));
                        composer.updateRememberedValue(remembered2);
                    }
                    // This scope is captured by the action mapper and the three ConnectLaunchers,
                    // so their coroutines end with the screen.
                    CoroutineScope coroutineScope = ((CompositionScopedCoroutineScopeCanceller) remembered2).getCoroutineScope();
                    composer.startReplaceGroup(5004770);
                    boolean changed2 = composer.changedInstance(mainActivity);
                    Object remembered3 = composer.rememberedValue();
                    if (changed2 || remembered3 == emptyValue) {
                        remembered3 = new ServiceStartTask(mainActivity, null);
                        composer.updateRememberedValue(remembered3);
                    }
                    Function2 serviceStartTask = (Function2) remembered3;
                    composer.endReplaceGroup();
                    // Keyed on Unit, the service-start and screen-state tasks each start once when
                    // the screen enters composition and are never relaunched by recomposition.
                    EffectsKt.LaunchedEffect(unit, serviceStartTask, composer, 0);
                    composer.startReplaceGroup(5004770);
                    boolean changed3 = composer.changedInstance(mainActivity);
                    Object remembered4 = composer.rememberedValue();
                    if (changed3 || remembered4 == emptyValue) {
                        remembered4 = new ScreenStateLambda(mainActivity, null);
                        composer.updateRememberedValue(remembered4);
                    }
                    Function2 screenStateTask = (Function2) remembered4;
                    composer.endReplaceGroup();
                    EffectsKt.LaunchedEffect(unit, screenStateTask, composer, 0);
                    // Each effect below restarts only when its single key changes: the old task is
                    // cancelled and a new one started, e.g. enabled going from false to true
                    // relaunches the OTA task.
                    Boolean bool = ((TunnelUiState) uiState.getValue()).connection.enabled;
                    composer.startReplaceGroup(-1633490746);
                    // A rebuilt task alone does not restart the effect; LaunchedEffect keeps the
                    // task it started with until the key changes, so a new uiState instance with
                    // the same enabled value leaves the running task untouched.
                    boolean changed4 = composer.changed(uiState) | composer.changedInstance(mainActivity);
                    Object remembered5 = composer.rememberedValue();
                    if (changed4 || remembered5 == emptyValue) {
                        remembered5 = new OtaLambda(mainActivity, uiState, null);
                        composer.updateRememberedValue(remembered5);
                    }
                    Function2 otaTask = (Function2) remembered5;
                    composer.endReplaceGroup();
                    EffectsKt.LaunchedEffect(bool, otaTask, composer, 0);
                    ServiceStatus status = ((TunnelUiState) uiState.getValue()).connection.status;
                    composer.startReplaceGroup(-1633490746);
                    boolean changed5 = composer.changedInstance(mainActivity) | composer.changed(uiState);
                    Object remembered6 = composer.rememberedValue();
                    if (changed5 || remembered6 == emptyValue) {
                        remembered6 = new TunnelStatusLambda(mainActivity, uiState, null);
                        composer.updateRememberedValue(remembered6);
                    }
                    Function2 tunnelStatusTask = (Function2) remembered6;
                    composer.endReplaceGroup();
                    // Every connection status change cancels the running tunnel-status task and
                    // starts a new one holding the current uiState.
                    EffectsKt.LaunchedEffect(status, tunnelStatusTask, composer, 0);
                    Boolean mandatoryUpdate = ((DeeNovaControlState) controlState.getValue()).mandatoryUpdate;
                    composer.startReplaceGroup(-1633490746);
                    boolean changed6 = composer.changed(controlState) | composer.changedInstance(mainActivity);
                    Object remembered7 = composer.rememberedValue();
                    if (changed6 || remembered7 == emptyValue) {
                        remembered7 = new NoticeLambda(mainActivity, controlState, null);
                        composer.updateRememberedValue(remembered7);
                    }
                    Function2 noticeTask = (Function2) remembered7;
                    composer.endReplaceGroup();
                    // Keyed on the control state's mandatoryUpdate flag, so the notice task
                    // restarts whenever that flag flips.
                    EffectsKt.LaunchedEffect(mandatoryUpdate, noticeTask, composer, 0);
                    composer.startReplaceGroup(-1746271574);
                    // The action mapper is rebuilt when the scope, activity or uiState instance
                    // changes; it goes to MainScreen and also backs both consent-prompt runners
                    // further down.
                    boolean changed7 = composer.changedInstance(coroutineScope) | composer.changedInstance(mainActivity) | composer.changed(uiState);
                    Object remembered8 = composer.rememberedValue();
                    if (changed7 || remembered8 == emptyValue) {
                        remembered8 = new ConnectionStateMapper(coroutineScope, mainActivity, uiState, 0);
                        composer.updateRememberedValue(remembered8);
                    }
                    Function1 onAction = (Function1) remembered8;
                    composer.endReplaceGroup();
                    Long startedAt = ((TunnelUiState) uiState.getValue()).session.startedAt;
                    PairedHostProfile profile = ((TunnelUiState) uiState.getValue()).profile;
                    // Four keys for the status-change task: session start time, profile id (null
                    // without a profile), connection status and connection error.
                    Object[] objArr2 = {startedAt, profile != null ? profile.id : null,
                            ((TunnelUiState) uiState.getValue()).connection.status,
                            ((TunnelUiState) uiState.getValue()).connection.error};
                    composer.startReplaceGroup(-1633490746);
                    boolean changed8 = composer.changed(uiState) | composer.changedInstance(mainActivity);
                    Object remembered9 = composer.rememberedValue();
                    if (changed8 || remembered9 == emptyValue) {
                        remembered9 = new StatusChangeTask(mainActivity, uiState, null);
                        composer.updateRememberedValue(remembered9);
                    }
                    Function2 statusChangeTask = (Function2) remembered9;
                    composer.endReplaceGroup();
                    // These steps spell out a four-key LaunchedEffect: the task runs in the
                    // composer's apply context and is replaced by a new LaunchedEffectImpl when
                    // any key differs, which cancels the old job and starts a new one.
                    CoroutineContext effectContext = composer.getApplyCoroutineContext();
                    Object[] keys = Arrays.copyOf(objArr2, 4);
                    boolean keysChanged = false;
                    // |= is used instead of a short-circuit so composer.changed runs for all four
                    // keys; each call reads and updates its own slot, and skipping one would shift
                    // every later slot.
                    for (Object key : keys) {
                        keysChanged |= composer.changed(key);
                    }
                    Object remembered10 = composer.rememberedValue();
                    if (keysChanged || remembered10 == emptyValue) {
                        // The stored value is only compared with the empty marker; after any key
                        // change the old effect object is never reused.
                        composer.updateRememberedValue(new LaunchedEffectImpl(effectContext, statusChangeTask));
                    }
                    // A single snapshot of the UI state is handed to MainScreen, after all effects
                    // are registered.
                    TunnelUiState tunnelUiState = (TunnelUiState) uiState.getValue();
                    composer.startReplaceGroup(5004770);
                    boolean changed9 = composer.changedInstance(mainActivity);
                    Object remembered11 = composer.rememberedValue();
                    if (changed9 || remembered11 == emptyValue) {
                        // The action callbacks are keyed only on their receiver, so the same
                        // objects are passed on every recomposition unless the activity, view
                        // model, control manager or update checker instance is replaced.
                        remembered11 = new UiActionTask(0, mainActivity, MainActivity.class, "scanQr", "scanQr()V", 0, 13);
                        composer.updateRememberedValue(remembered11);
                    }
                    composer.endReplaceGroup();
                    Function0 onScanQr = (Function0) remembered11;
                    // getViewModel is called again before each view-model callback, and each
                    // result is checked with changedInstance, so a new view model rebuilds only
                    // the callbacks bound to it.
                    ProxyCheckViewModel viewModel = mainActivity.getViewModel();
                    composer.startReplaceGroup(5004770);
                    boolean changed10 = composer.changedInstance(viewModel);
                    Object remembered12 = composer.rememberedValue();
                    if (changed10 || remembered12 == emptyValue) {
                        remembered12 = new BoundMethodReference(1, viewModel, ProxyCheckViewModel.class, "importPairingProfile", "importPairingProfile(Ljava/lang/String;)V", 0, 1);
                        composer.updateRememberedValue(remembered12);
                    }
                    composer.endReplaceGroup();
                    Function1 onImportProfile = (Function1) remembered12;
                    ProxyCheckViewModel viewModel2 = mainActivity.getViewModel();
                    composer.startReplaceGroup(5004770);
                    boolean changed11 = composer.changedInstance(viewModel2);
                    Object remembered13 = composer.rememberedValue();
                    if (changed11 || remembered13 == emptyValue) {
                        remembered13 = new BoundMethodReference(1, viewModel2, ProxyCheckViewModel.class, "pairWithCode", "pairWithCode(Ljava/lang/String;)V", 0, 2);
                        composer.updateRememberedValue(remembered13);
                    }
                    composer.endReplaceGroup();
                    Function1 onPairWithCode = (Function1) remembered13;
                    composer.startReplaceGroup(5004770);
                    boolean changed12 = composer.changedInstance(mainActivity);
                    Object remembered14 = composer.rememberedValue();
                    if (changed12 || remembered14 == emptyValue) {
                        remembered14 = new UiActionTask(0, mainActivity, MainActivity.class, "requestVpnAndConnect", "requestVpnAndConnect()V", 0, 2);
                        composer.updateRememberedValue(remembered14);
                    }
                    composer.endReplaceGroup();
                    Function0 onConnect = (Function0) remembered14;
                    composer.startReplaceGroup(5004770);
                    boolean changed13 = composer.changedInstance(mainActivity);
                    Object remembered15 = composer.rememberedValue();
                    if (changed13 || remembered15 == emptyValue) {
                        remembered15 = new UiActionTask(0, mainActivity, MainActivity.class, "stopTunnel", "stopTunnel()V", 0, 3);
                        composer.updateRememberedValue(remembered15);
                    }
                    composer.endReplaceGroup();
                    Function0 onStop = (Function0) remembered15;
                    composer.startReplaceGroup(5004770);
                    boolean changed14 = composer.changedInstance(mainActivity);
                    Object remembered16 = composer.rememberedValue();
                    if (changed14 || remembered16 == emptyValue) {
                        remembered16 = new UiActionTask(0, mainActivity, MainActivity.class, "retryTunnel", "retryTunnel()V", 0, 4);
                        composer.updateRememberedValue(remembered16);
                    }
                    composer.endReplaceGroup();
                    Function0 onRetry = (Function0) remembered16;
                    ProxyCheckViewModel viewModel3 = mainActivity.getViewModel();
                    composer.startReplaceGroup(5004770);
                    boolean changed15 = composer.changedInstance(viewModel3);
                    Object remembered17 = composer.rememberedValue();
                    if (changed15 || remembered17 == emptyValue) {
                        Class<ProxyCheckViewModel> viewModelClass = ProxyCheckViewModel.class;
                        // saveSettings takes six parameters, so this reference is exposed as a
                        // Function6; its descriptor string lists them in call order.
                        remembered17 = new SaveSettingsReference(6, 0, viewModelClass, viewModel3, "saveSettings", "saveSettings(Lcom/lanbeno/protocol/RoutingMode;Ljava/lang/String;Lcom/lanbeno/protocol/DisconnectBehavior;Lcom/lanbeno/protocol/PerformanceProfile;ZLjava/lang/String;)V");
                        composer.updateRememberedValue(remembered17);
                    }
                    composer.endReplaceGroup();
                    Function6 onSaveSettings = (Function6) remembered17;
                    ProxyCheckViewModel viewModel4 = mainActivity.getViewModel();
                    composer.startReplaceGroup(5004770);
                    boolean changed16 = composer.changedInstance(viewModel4);
                    Object remembered18 = composer.rememberedValue();
                    if (changed16 || remembered18 == emptyValue) {
                        remembered18 = new UiActionTask(0, viewModel4, ProxyCheckViewModel.class, "runDiagnostics", "runDiagnostics()V", 0, 5);
                        composer.updateRememberedValue(remembered18);
                    }
                    composer.endReplaceGroup();
                    Function0 onRunDiagnostics = (Function0) remembered18;
                    composer.startReplaceGroup(5004770);
                    boolean changed17 = composer.changedInstance(mainActivity);
                    Object remembered19 = composer.rememberedValue();
                    if (changed17 || remembered19 == emptyValue) {
                        remembered19 = new UiActionTask(0, mainActivity, MainActivity.class, "shareDiagnosticReport", "shareDiagnosticReport()V", 0, 6);
                        composer.updateRememberedValue(remembered19);
                    }
                    composer.endReplaceGroup();
                    Function0 onShareReport = (Function0) remembered19;
                    composer.startReplaceGroup(5004770);
                    boolean changed18 = composer.changedInstance(mainActivity);
                    Object remembered20 = composer.rememberedValue();
                    if (changed18 || remembered20 == emptyValue) {
                        remembered20 = new UiActionTask(0, mainActivity, MainActivity.class, "openAlwaysOnSettings", "openAlwaysOnSettings()V", 0, 7);
                        composer.updateRememberedValue(remembered20);
                    }
                    composer.endReplaceGroup();
                    Function0 onOpenAlwaysOn = (Function0) remembered20;
                    ProxyCheckViewModel viewModel5 = mainActivity.getViewModel();
                    composer.startReplaceGroup(5004770);
                    boolean changed19 = composer.changedInstance(viewModel5);
                    Object remembered21 = composer.rememberedValue();
                    if (changed19 || remembered21 == emptyValue) {
                        remembered21 = new UiActionTask(0, viewModel5, ProxyCheckViewModel.class, "clearNotice", "clearNotice()V", 0, 8);
                        composer.updateRememberedValue(remembered21);
                    }
                    composer.endReplaceGroup();
                    Function0 onClearNotice = (Function0) remembered21;
                    TelemetryConsent consent = ((DeeNovaControlState) controlState.getValue()).consent;
                    // MainScreen is composed on every non-skipped pass. The if chain after it adds
                    // at most one overlay, checked in order, so a pending consent prompt waits
                    // until no mandatory update is flagged and the startup flag is false.
                    MainScreenKt.MainScreen(tunnelUiState, onScanQr, onImportProfile, onPairWithCode, onConnect, onStop, onRetry, onSaveSettings, onRunDiagnostics, onShareReport, onOpenAlwaysOn, onClearNotice, consent, onAction, composer, 0, 0);
                    // A mandatory update has top priority: its placeholder gets a message from the
                    // control policy and a second launcher, where the ordinary OTA branch passes
                    // false, null and null.
                    if (((DeeNovaControlState) controlState.getValue()).mandatoryUpdate) {
                        // Each branch opens a replace group with its own key, so switching
                        // branches discards the other branch's remembered slots rather than
                        // reusing them in the wrong place.
                        composer.startReplaceGroup(573529414);
                        OtaState otaValue = (OtaState) otaState.getValue();
                        composer.startReplaceGroup(-1633490746);
                        boolean changed20 = composer.changedInstance(coroutineScope) | composer.changedInstance(mainActivity);
                        Object remembered22 = composer.rememberedValue();
                        if (changed20 || remembered22 == emptyValue) {
                            // ConnectLaunchers 0, 1 and 2 share the composition scope and activity
                            // but differ in their int argument; each is rebuilt when either
                            // captured instance changes.
                            remembered22 = new ConnectLauncher(coroutineScope, mainActivity, 0);
                            composer.updateRememberedValue(remembered22);
                        }
                        Function0 onLaunch = (Function0) remembered22;
                        composer.endReplaceGroup();
                        composer.startReplaceGroup(5004770);
                        boolean changed21 = composer.changedInstance(mainActivity);
                        Object remembered23 = composer.rememberedValue();
                        if (changed21 || remembered23 == emptyValue) {
                            // launchOtaInstaller is bound here and again in the fallback branch;
                            // the two sit in different groups, so each keeps its own slot.
                            remembered23 = new UiActionTask(0, mainActivity, MainActivity.class, "launchOtaInstaller", "launchOtaInstaller()V", 0, 9);
                            composer.updateRememberedValue(remembered23);
                        }
                        composer.endReplaceGroup();
                        Function0 onInstall = (Function0) remembered23;
                        composer.startReplaceGroup(1849434622);
                        Object remembered24 = composer.rememberedValue();
                        if (remembered24 == emptyValue) {
                            // DefaultValueProvider captures nothing from this scope, so it is
                            // remembered once with no change check.
                            remembered24 = new DefaultValueProvider(0);
                            composer.updateRememberedValue(remembered24);
                        }
                        Function0 onDismiss = (Function0) remembered24;
                        composer.endReplaceGroup();
                        DeeNovaControlPayload payload = ((DeeNovaControlState) controlState.getValue()).policy;
                        String message;
                        // Without a policy the message is null and reaches showPlaceholder as the
                        // empty string.
                        if (payload != null) {
                            Locale locale = Locale.getDefault();
                            Intrinsics.checkNotNullExpressionValue(locale, "locale");
                            // getLanguage yields only the language part, so en-US and en-GB both
                            // count as English.
                            boolean english = Intrinsics.areEqual(locale.getLanguage(), "en");
                            // For example, locale en with updateMessageEn "Update now" keeps that
                            // text, while en with a blank updateMessageEn shows updateMessageAr
                            // even if it is blank too. A non-English locale with a blank
                            // updateMessageAr falls back to updateMessageEn.
                            String localizedMessage = payload.updateMessageAr;
                            message = payload.updateMessageEn;
                            // English prefers the English text, other languages the localized one; each falls back when blank.
                            if (english ? StringsKt.isBlank(message) : !StringsKt.isBlank(localizedMessage)) {
                                message = localizedMessage;
                            }
                        } else {
                            message = null;
                        }
                        String str = message == null ? "" : message;
                        composer.startReplaceGroup(-1633490746);
                        boolean changed22 = composer.changedInstance(coroutineScope) | composer.changedInstance(mainActivity);
                        Object remembered25 = composer.rememberedValue();
                        if (changed22 || remembered25 == emptyValue) {
                            remembered25 = new ConnectLauncher(coroutineScope, mainActivity, 1);
                            composer.updateRememberedValue(remembered25);
                        }
                        Function0 onLaunch2 = (Function0) remembered25;
                        composer.endReplaceGroup();
                        MainScreenKt.showPlaceholder(otaValue, onLaunch, onInstall, onDismiss, true, str, onLaunch2, composer, 27648, 0);
                        composer.endReplaceGroup();
                    } else if (((Boolean) mutableState.getValue()).booleanValue()) {
                        composer.startReplaceGroup(600322829);
                        composer.startReplaceGroup(5004770);
                        boolean changed23 = composer.changed(mutableState);
                        Object remembered26 = composer.rememberedValue();
                        if (changed23 || remembered26 == emptyValue) {
                            remembered26 = new StateSetter(mutableState, 0);
                            composer.updateRememberedValue(remembered26);
                        }
                        Function0 onDismissRequest = (Function0) remembered26;
                        composer.endReplaceGroup();
                        // rememberComposableLambda keeps one lambda per key and refreshes its
                        // captured block, so the confirm and error slots stay the same instances
                        // across recompositions.
                        DialogsKt.StartupDialog(onDismissRequest, (Function2) ComposableLambdaKt.rememberComposableLambda(1732369452, true, new ConfirmButtonContent(mutableState, mainActivity), composer, 54), (Function2) ComposableLambdaKt.rememberComposableLambda(-160315158, true, new ErrorLambda(mutableState, 0), composer, 54), ScreenContentLambda.dialogIcon, ScreenContentLambda.dialogTitle, composer, 0);
                        composer.endReplaceGroup();
                    } else if (((DeeNovaControlState) controlState.getValue()).consent == TelemetryConsent.UNKNOWN) {
                        composer.startReplaceGroup(573590249);
                        TelemetryConsent currentConsent = ((DeeNovaControlState) controlState.getValue()).consent;
                        composer.startReplaceGroup(5004770);
                        boolean changed24 = composer.changed(onAction);
                        Object remembered27 = composer.rememberedValue();
                        if (changed24 || remembered27 == emptyValue) {
                            remembered27 = new BlockActionRunner(onAction, 0);
                            composer.updateRememberedValue(remembered27);
                        }
                        Function0 onAccept = (Function0) remembered27;
                        composer.endReplaceGroup();
                        composer.startReplaceGroup(5004770);
                        boolean changed25 = composer.changed(onAction);
                        Object remembered28 = composer.rememberedValue();
                        if (changed25 || remembered28 == emptyValue) {
                            remembered28 = new BlockActionRunner(onAction, 1);
                            composer.updateRememberedValue(remembered28);
                        }
                        Function0 onDecline = (Function0) remembered28;
                        composer.endReplaceGroup();
                        DialogsKt.showConsent(currentConsent, onAccept, onDecline, composer, 0);
                        composer.endReplaceGroup();
                    } else if (((DeeNovaControlState) controlState.getValue()).unreadNotice != null) {
                        composer.startReplaceGroup(573601038);
                        NoticeAction notice = ((DeeNovaControlState) controlState.getValue()).unreadNotice;
                        ControlManager controlManager = (ControlManager) lazyDependency.getValue();
                        composer.startReplaceGroup(5004770);
                        boolean changed26 = composer.changedInstance(controlManager);
                        Object remembered29 = composer.rememberedValue();
                        if (changed26 || remembered29 == emptyValue) {
                            remembered29 = new UiActionTask(0, controlManager, ControlManager.class, "dismissNotice", "dismissNotice()V", 0, 10);
                            composer.updateRememberedValue(remembered29);
                        }
                        composer.endReplaceGroup();
                        DialogsKt.showNotice(notice, (Function0) remembered29, composer, 0);
                        composer.endReplaceGroup();
                    } else {
                        // Fallback: the ordinary OTA placeholder, whose dismiss goes to the update
                        // checker's dismiss instead of a remembered no-key provider.
                        composer.startReplaceGroup(573608222);
                        OtaState otaValue2 = (OtaState) otaState.getValue();
                        composer.startReplaceGroup(-1633490746);
                        boolean changed27 = composer.changedInstance(coroutineScope) | composer.changedInstance(mainActivity);
                        Object remembered30 = composer.rememberedValue();
                        if (changed27 || remembered30 == emptyValue) {
                            remembered30 = new ConnectLauncher(coroutineScope, mainActivity, 2);
                            composer.updateRememberedValue(remembered30);
                        }
                        Function0 onLaunch3 = (Function0) remembered30;
                        composer.endReplaceGroup();
                        composer.startReplaceGroup(5004770);
                        boolean changed28 = composer.changedInstance(mainActivity);
                        Object remembered31 = composer.rememberedValue();
                        if (changed28 || remembered31 == emptyValue) {
                            remembered31 = new UiActionTask(0, mainActivity, MainActivity.class, "launchOtaInstaller", "launchOtaInstaller()V", 0, 11);
                            composer.updateRememberedValue(remembered31);
                        }
                        composer.endReplaceGroup();
                        Function0 onInstall2 = (Function0) remembered31;
                        // The update checker is fetched afresh, and its dismiss callback is keyed
                        // on that instance.
                        OtaUpdateChecker checker = mainActivity.getOtaUpdateChecker();
                        composer.startReplaceGroup(5004770);
                        boolean changed29 = composer.changedInstance(checker);
                        Object remembered32 = composer.rememberedValue();
                        if (changed29 || remembered32 == emptyValue) {
                            remembered32 = new UiActionTask(0, checker, OtaUpdateChecker.class, "dismiss", "dismiss()V", 0, 12);
                            composer.updateRememberedValue(remembered32);
                        }
                        composer.endReplaceGroup();
                        Function0 onDismiss2 = (Function0) remembered32;
                        MainScreenKt.showPlaceholder(otaValue2, onLaunch3, onInstall2, onDismiss2, false, (String) null, (Function0) null, composer, 0, 112);
                        composer.endReplaceGroup();
                    }
                    return unit;
                }
                // Skipped: nothing changed and the composer allows skipping, so no slot is read or
                // written on this pass.
                composer.skipToGroupEnd();
                return unit;
            }
            // Level 1 wraps level 0 in AppTheme, passing false as its first argument.
            case 1: {
                Composer composer = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // A new level-0 instance is built on each pass, but rememberComposableLambda
                    // with a fixed key keeps one lambda in the slot and only updates its block.
                    ThemeKt.AppTheme(false, (Function2) ComposableLambdaKt.rememberComposableLambda(443054291, true, new MainScreenLambda(mainActivity, 0), composer, 54), composer, 48);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            // Outermost level, used for any id other than 0 and 1.
            default: {
                Composer composer = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !composer.getSkipping()) {
                    // Right-to-left for a right-to-left language such as Arabic, left-to-right for the others.
                    LayoutDirection layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? LayoutDirection.Rtl : LayoutDirection.Ltr;
                    // Every composable under level 1, including MainScreen and its dialogs, reads
                    // this direction through LocalLayoutDirection.
                    CompositionLocalKt.CompositionLocalProvider(CompositionLocalsKt.getLocalLayoutDirection().provides(layoutDirection), (Function2) ComposableLambdaKt.rememberComposableLambda(367801235, true, new MainScreenLambda(mainActivity, 1), composer, 54), composer, 56);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
