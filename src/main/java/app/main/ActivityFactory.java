/*
 * Creates activity-bound objects on demand: the id fixed at construction picks one branch of
 * invoke, and every branch reads the same MainActivity. Ids 0 and 3 assemble new objects, 0 from
 * the activity's entry point and 3 from its application and intent extras. Ids 1 and 2 return
 * results of activity calls, and id 4 reports the activity fully drawn. Id 5 wraps a fresh id-4
 * instance so the report is deferred. Any other id builds a dispatcher and, from API 33 on,
 * registers it with the activity.
 */
package app.main;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.activity.ActivityLambda;
import app.bridge.DispatchRunnable;
import app.di.ProviderEntry;

import com.lanbeno.client.MainActivity;

import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityFactory extends Lambda implements Function0 {

    public final int id;
    public final MainActivity activity;

    public ActivityFactory(MainActivity mainActivity, int i) {
        // super(0) gives the Kotlin Lambda base an arity of zero, matching the no-argument invoke.
        super(0);
        this.id = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        switch (this.id) {
            case 0: {
                androidx.lifecycle.Q_2 value = (androidx.lifecycle.Q_2) mainActivity.u.getValue();
                ViewModelEntryPoint viewModelEntryPoint = (ViewModelEntryPoint) a1.a.s(mainActivity, o2.a.class);
                Map map = Collections.singletonMap("a2.y0", Boolean.TRUE);
                s2.b_2 mapWrapper = new s2.b_2(map);
                ViewModelFactoryImpl viewModelFactoryImpl = viewModelEntryPoint.viewModelFactoryImpl;
                MainActivityService0 mainActivityService0 = viewModelEntryPoint.mainActivityService;
                ProviderEntry providerEntry = new ProviderEntry(viewModelFactoryImpl, mainActivityService0);
                return new o2.e_2(mapWrapper, value, providerEntry);
            }
            case 1:
                return mainActivity.g();
            case 2:
                return mainActivity.f();
            case 3: {
                Application application = mainActivity.getApplication();
                // getIntent may return null, so the bundle becomes null instead of a
                // NullPointerException being thrown.
                Bundle bundle = mainActivity.getIntent() != null ? mainActivity.getIntent().getExtras() : null;
                return new androidx.lifecycle.M_2(application, mainActivity, bundle);
            }
            case 4:
                mainActivity.reportFullyDrawn();
                return Unit.INSTANCE;
            case 5: {
                // Building an id-4 instance defers reportFullyDrawn: nothing is reported until
                // that instance is itself invoked.
                ActivityFactory reportAction = new ActivityFactory(mainActivity, 4);
                c.i_2 executor = mainActivity.i;
                return new c.m_2(executor, reportAction);
            }
            default: {
                ActivityLambda lambda = new ActivityLambda(8, mainActivity);
                c.t_2 dispatcher = new c.t_2(lambda);
                // Below API 33 no registration happens, and the dispatcher is returned either way.
                if (Build.VERSION.SDK_INT >= 33) {
                    // Registration has to happen on the main thread.
                    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        // Off the main thread the registration is posted, so it may run after
                        // invoke has already returned the dispatcher.
                        Looper mainLooper = Looper.getMainLooper();
                        new Handler(mainLooper).post(new DispatchRunnable(3, mainActivity, dispatcher));
                    } else {
                        c.g observer = new c.g(dispatcher, mainActivity);
                        mainActivity.d_3.a(observer);
                    }
                }
                return dispatcher;
            }
        }
    }
}
