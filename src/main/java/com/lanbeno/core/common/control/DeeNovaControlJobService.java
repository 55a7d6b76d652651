/*
 * Runs one control-plane refresh per scheduled job, taking its configuration only from the
 * deenova_control_v1 preferences and not from the app's object graph. onStartJob returns at once.
 * It returns false to end the job when the stored configuration is not valid. Otherwise it returns
 * true to keep the job open while a named thread runs the refresh and then calls jobFinished.
 */
package com.lanbeno.core.common.control;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import app.control.ControlManager;
import app.control.DeeNovaControlConfiguration;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * The periodic control sync that ControlManager.scheduleJob schedules: rebuilds the configuration
 * from the config_* preferences ControlManager keeps and runs one refresh on a worker thread.
 */
public final class DeeNovaControlJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        SharedPreferences prefs = getSharedPreferences("deenova_control_v1", MODE_PRIVATE);
        // Absent keys fall back to empty strings and version code 0, and isValid alone decides
        // whether such a configuration is usable.
        DeeNovaControlConfiguration config = new DeeNovaControlConfiguration(prefs.getString("config_api_url", ""), prefs.getString("config_policy_public_key", ""),
                prefs.getString("config_variant", ""), prefs.getString("config_app_name", ""), prefs.getString("config_version_name", ""), prefs.getLong("config_version_code", 0L));
        if (!config.isValid()) {
            return false;
        }
        new Thread(() -> {
            try {
                ControlManager manager = new ControlManager(this, config);
                // runBlocking holds this worker thread until refresh completes, and the job passes
                // "unknown" as the connection state.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> manager.refresh("unknown", continuation));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // This sits in finally, so the job is released without a reschedule even when
                // refresh throws.
                jobFinished(params, false);
            }
        }, "deenova-control-job").start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
