/*
 * Checks the application's start and the resource wiring that other code relies on. The generated
 * component is built once and survives a second onCreate. The pinned numeric view-tree ids match
 * the ids that the lifecycle and savedstate libraries look up. Numeric string and drawable ids
 * resolve, and update APKs in the cache directory map to a content URI through the update-files
 * FileProvider authority.
 */
package com.lanbeno.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;

import java.io.File;

import main.AppGraph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void startBuildsTheComponentOnce() {
        LanbeNoClientApplication app = (LanbeNoClientApplication) application;
        // The component is read before onCreate is called again, so assertSame can show that a
        // repeated onCreate keeps the same instance.
        Object graph = app.generatedComponent();
        assertTrue(graph instanceof AppGraph);
        app.onCreate();
        assertSame(graph, app.generatedComponent());
    }

    @Test
    public void appAndLibrariesShareThePinnedViewTreeIds() {
        // Each number must equal both the app's R value and the library's own R value; if they
        // differed, a tag set under the number would not be found by the library's lookup.
        assertEquals(0x7F07005F, R.id.view_tree_view_model_store_owner);
        assertEquals(0x7F07005F, androidx.lifecycle.viewmodel.R.id.view_tree_view_model_store_owner);
        assertEquals(0x7F07005E, R.id.view_tree_saved_state_registry_owner);
        assertEquals(0x7F07005E, androidx.savedstate.R.id.view_tree_saved_state_registry_owner);
        // MainActivity sets the owners by number; the libraries must find them
        View view = new View(application);
        ViewModelStore store = new ViewModelStore();
        // The lambda implements the owner's single method and returns a fresh store; only its
        // identity matters below.
        ViewModelStoreOwner owner = () -> store;
        view.setTag(0x7F07005F, owner);
        assertSame(owner, ViewTreeViewModelStoreOwner.get(view));
        // Both methods return null because the lookup only hands the same object back and never
        // calls them.
        SavedStateRegistryOwner registryOwner = new SavedStateRegistryOwner() {
            @Override
            public androidx.savedstate.SavedStateRegistry getSavedStateRegistry() {
                return null;
            }

            @Override
            public androidx.lifecycle.Lifecycle getLifecycle() {
                return null;
            }
        };
        view.setTag(0x7F07005E, registryOwner);
        assertSame(registryOwner, ViewTreeSavedStateRegistryOwner.get(view));
    }

    @Test
    public void numericResourceIdsResolve() {
        // A number given directly must resolve to the same string as the generated constant.
        assertEquals(application.getString(R.string.error_no_profile), application.getString(0x7F0C00A2));
        assertEquals(application.getString(R.string.vpn_permission_required), application.getString(0x7F0C010C));
        assertEquals(R.drawable.ic_notification, 0x7F060006);
        // The drawable must both match the pinned number and actually load from resources.
        assertTrue(application.getResources().getDrawable(0x7F060006, null) != null);
    }

    @Test
    public void updateFilesAreSharedThroughTheFileProvider() throws Exception {
        File apk = new File(application.getCacheDir(), "lanbeno-updates/update.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Uri uri = FileProvider.getUriForFile(application, "com.lanbeno.client.update-files", apk);
        assertEquals("content://com.lanbeno.client.update-files/updates/update.apk", uri.toString());
    }
}
