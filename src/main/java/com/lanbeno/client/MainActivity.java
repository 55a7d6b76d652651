/*
 * Hosts the Compose screen and handles its tunnel and update actions. The constructor registers
 * the activity-result launchers and sets up lazy view models. onCreate first calls initComponents,
 * which runs the framework onCreate and takes the update controller from the activity's component,
 * then installs the screen. The static helper connectVpn checks for a profile and VPN consent
 * before starting ClientVpnService. The static helper launchUpdateInstall turns the update
 * checker's ready state into a permission or installer intent. onDestroy clears the controller
 * session that initComponents may have set.
 */
package com.lanbeno.client;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;

import callback.PermissionContract;

import com.lanbeno.client.service.ClientVpnService;

import contract.ResultContract;

import dagger.hilt.internal.GeneratedComponentManager;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlinx.coroutines.flow.MutableStateFlow;

import layout.ContentLayout;

import app.main.ActivityEventListener;
import app.main.ActivityResultHandler;
import main.LazyInitializer;
import app.main.MainScreenLambda;
import app.main.PairingViewModel;
import main.TunnelUiState;
import app.main.ViewModelFactory;

import managers.ComponentManager;
import managers.UpdateEntryPoint;

import retained.UpdateController;

import runtime.ComposableBlock;

import screen.MainScreenKt;

import app.update.GrantUnknownSourcesPermission;
import app.update.LaunchInstaller;
import app.update.NoAction;
import app.update.OtaUpdateChecker;
import app.update.UpdateCheckError;
import app.update.UpdateFailed;
import app.update.OtaUpdatePayload;
import app.update.UpdateReady;

public final class MainActivity extends ComponentActivity implements GeneratedComponentManager {
    /**
     * Monitor for the double-checked creation of cachedComponentManager in getComponentManager.
     */
    public final Object lock = new Object();
    /**
     * Volatile so that a manager published by one thread is seen fully built by threads reading it
     * outside the lock.
     */
    public volatile ComponentManager cachedComponentManager;
    public boolean injected = false;
    public final ViewModelLazy viewModel;
    /**
     * Built on first access by LazyInitializer index 0 and read as an OtaUpdateChecker by
     * getUpdateController.
     */
    public final Lazy updateViewModel;
    /**
     * Built on first access by LazyInitializer index 1; lazyDependency shares this holder, so its
     * value is created at most once.
     */
    public final Lazy deferredDependency;
    /** The screen's name for {@link #deferredDependency}. */
    public final Lazy lazyDependency;
    /**
     * Launched by connectVpn with the VpnService consent intent; the outcome goes to
     * ActivityResultHandler index 0.
     */
    public final ActivityResultLauncher vpnLauncher;
    public final ActivityResultLauncher settingsLauncher;
    public final ActivityResultLauncher notificationPermissionLauncher;
    public final ActivityResultLauncher installLauncher;
    /**
     * Set in initComponents only when the application manages a component, so it can stay null;
     * onDestroy checks for that.
     */
    public UpdateController updateController;
    /** The Compose compiler's stability marker of this class, which the screen's code reads. */
    public static final int stability = 0;
    public static final int DEFAULT_VALUE = stability;

    public MainActivity() {
        addOnContextAvailableListener(new ActivityEventListener(this));
        ViewModelFactory factoryProducer = new ViewModelFactory(this, 0);
        // ViewModelLazy takes store, factory and creation-extras producers in that order, so here
        // ViewModelFactory index 1 gives the store, 0 the factory and 2 the extras.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PairingViewModel.class), new ViewModelFactory(this, 1), factoryProducer, new ViewModelFactory(this, 2));
        this.updateViewModel = LazyKt.lazy(new LazyInitializer(this, 0));
        this.deferredDependency = LazyKt.lazy(new LazyInitializer(this, 1));
        this.lazyDependency = this.deferredDependency;
        // All launchers are registered during construction, as the result API requires
        // registration before the activity reaches STARTED.
        this.vpnLauncher = registerForActivityResult(new ResultContract(2), new ActivityResultHandler(this, 0));
        this.settingsLauncher = registerForActivityResult(new ResultContract(0), new ActivityResultHandler(this, 1));
        this.notificationPermissionLauncher = registerForActivityResult(new ResultContract(1), new PermissionContract(7));
        this.installLauncher = registerForActivityResult(new ResultContract(1), new ActivityResultHandler(this, 2));
    }

    /**
     * Must be called from onCreate because it performs the superclass onCreate itself. A session
     * already present on the controller is kept; only a null one receives this activity's default
     * creation extras.
     */
    public final void initComponents(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getApplication() instanceof GeneratedComponentManager) {
            ComponentManager componentManager = (ComponentManager) getComponentManager().owner;
            Object bindingEntryPoint = ComponentManager.lookup(componentManager.context, (ComponentActivity) componentManager.owner).get(Reflection.getOrCreateKotlinClass(UpdateEntryPoint.class));
            this.updateController = ((UpdateEntryPoint) bindingEntryPoint).updateController;
            if (this.updateController.session == null) {
                UpdateController updateController = this.updateController;
                updateController.session = getDefaultViewModelCreationExtras();
            }
        }
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * The unsynchronized null test skips the lock once the manager exists; the second test inside
     * the lock stops two racing threads from each creating one.
     */
    public final ComponentManager getComponentManager() {
        if (this.cachedComponentManager == null) {
            synchronized (this.lock) {
                if (this.cachedComponentManager == null) {
                    this.cachedComponentManager = new ComponentManager(this);
                }
            }
        }
        return this.cachedComponentManager;
    }

    public final PairingViewModel getMainViewModel() {
        // getValue creates the view model on its first call and returns the cached instance
        // afterwards.
        return (PairingViewModel) this.viewModel.getValue();
    }

    /** The screen's name for {@link #getMainViewModel()}. */
    public final PairingViewModel getViewModel() {
        return getMainViewModel();
    }

    public static final void connectVpn(MainActivity activity) {
        // With a null profile the view model shows a string-resource error and neither a launcher
        // nor the service is started.
        if (((TunnelUiState) activity.getMainViewModel().uiState.getValue()).profile == null) {
            PairingViewModel mainViewModel = activity.getMainViewModel();
            String string = activity.getString(2131493026);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            mainViewModel.showError(string);
            return;
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        // prepare returns null once the user has consented to this app's VPN. A non-null intent is
        // the consent screen, so a message is shown and that screen launched, and the service is
        // not started on this call.
        Intent intent = VpnService.prepare(activity);
        if (intent != null) {
            PairingViewModel mainViewModel2 = activity.getMainViewModel();
            String string2 = activity.getString(2131493132);
            Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
            mainViewModel2.showError(string2);
            activity.vpnLauncher.launch(intent);
            return;
        }
        // The service receives the CONNECT action with STARTED_BY_APP set to true; as a foreground
        // start, the service must call startForeground promptly.
        Intent action = new Intent(activity, (Class<?>) ClientVpnService.class).setAction("com.lanbeno.client.action.CONNECT");
        activity.startForegroundService(action.putExtra("com.lanbeno.client.extra.STARTED_BY_APP", true));
    }

    public final OtaUpdateChecker getUpdateController() {
        return (OtaUpdateChecker) this.updateViewModel.getValue();
    }

    /** The screen's name for {@link #getUpdateController()}. */
    public final OtaUpdateChecker getOtaUpdateChecker() {
        return getUpdateController();
    }

    /**
     * Does nothing unless the state is UpdateReady, the manifest has not expired by the checker's
     * clock, and the downloaded file exists with exactly the manifest's size. If all hold, it
     * opens the unknown-sources settings when the app may not request installs, and the package
     * installer otherwise.
     */
    public static final void launchUpdateInstall(MainActivity activity) {
        Object obj;
        OtaUpdateChecker updateController = activity.getUpdateController();
        MutableStateFlow stateFlow = updateController.state;
        Object state = stateFlow.getValue();
        if (!(state instanceof UpdateReady)) {
            state = null;
        }
        UpdateReady updateReady = (UpdateReady) state;
        NoAction noAction = NoAction.INSTANCE;
        if (updateReady == null) {
            obj = noAction;
        } else {
            long longValue = ((Number) updateController.clock.invoke()).longValue();
            OtaUpdatePayload updateManifest = updateReady.update;
            // The clock value is compared directly with expiresAtEpochSeconds. With an expiry of
            // 1000, a clock of 1001 fails while 1000 still passes, because the test is strictly
            // greater.
            if (longValue > updateManifest.expiresAtEpochSeconds) {
                // Only expiry changes the shared state, to UpdateFailed with EXPIRED_MANIFEST, so
                // the ready state cannot be acted on again.
                stateFlow.setValue(new UpdateFailed(UpdateCheckError.EXPIRED_MANIFEST));
                obj = noAction;
            } else {
                File file = updateReady.apk;
                // A missing file or a size mismatch, such as 900 bytes against a manifest size of
                // 1000, gives NoAction and leaves the state as it is.
                if (!file.isFile() || file.length() != updateManifest.apkSizeBytes) {
                    obj = noAction;
                } else {
                    Context context = updateController.appContext;
                    if (!context.getPackageManager().canRequestPackageInstalls()) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName()));
                        obj = new GrantUnknownSourcesPermission(intent);
                    } else {
                        // The file is shared through a content URI from the packageName plus
                        // .update-files authority, because a content URI, unlike a private file
                        // path, can be granted to the installer.
                        Uri build = FileProvider.getUriForFile(context, context.getPackageName() + ".update-files", file);
                        Intent intent2 = new Intent("android.intent.action.INSTALL_PACKAGE");
                        intent2.setDataAndType(build, "application/vnd.android.package-archive");
                        // Flag value 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the installer
                        // read that URI.
                        intent2.addFlags(1);
                        intent2.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                        obj = new LaunchInstaller(intent2);
                    }
                }
            }
        }
        if (Intrinsics.areEqual(obj, noAction)) {
            return;
        }
        if (obj instanceof GrantUnknownSourcesPermission) {
            activity.startActivity(((GrantUnknownSourcesPermission) obj).intent);
        } else {
            if (!(obj instanceof LaunchInstaller)) {
                // Reached by no value built above, since each branch yields NoAction,
                // GrantUnknownSourcesPermission or LaunchInstaller.
                throw new NoWhenBranchMatchedException();
            }
            activity.startActivity(((LaunchInstaller) obj).intent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs first because it performs super.onCreate, which must happen before the content is
        // set.
        initComponents(savedInstanceState);
        MainScreenLambda mainScreenLambda = new MainScreenLambda(this, 2);
        ComposableBlock content = new ComposableBlock(1189514963, mainScreenLambda, true);
        ViewGroup.LayoutParams layoutParams = ContentLayout.LAYOUT_PARAMS;
        // A ComposeView already at the content root is reused by replacing its content, instead of
        // adding a second view.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView composeView = null;
        if (childAt instanceof ComposeView) {
            composeView = (ComposeView) childAt;
        }
        if (composeView != null) {
            composeView.setParentCompositionContext(null);
            composeView.setContent(content);
            return;
        }
        ComposeView composeView2 = new ComposeView(this);
        composeView2.setParentCompositionContext(null);
        composeView2.setContent(content);
        View decorView = getWindow().getDecorView();
        // Make sure the decor view carries the lifecycle, view model store and saved state owners
        if (ViewTreeLifecycleOwner.get(decorView) == null) {
            ViewTreeLifecycleOwner.set(decorView, this);
        }
        if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
            decorView.setTag(2131165279, this);
        }
        if (MainScreenKt.getSavedStateRegistryOwner(decorView) == null) {
            decorView.setTag(2131165278, this);
        }
        // The new view is attached only after the owners are on the decor view, since a
        // ComposeView looks them up from its view tree once attached.
        setContentView(composeView2, ContentLayout.LAYOUT_PARAMS);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clearing the session means the controller keeps none of this activity's creation extras
        // after destruction. The controller is null when the application supplied no component.
        UpdateController updateController = this.updateController;
        if (updateController != null) {
            updateController.session = null;
        }
    }
}
