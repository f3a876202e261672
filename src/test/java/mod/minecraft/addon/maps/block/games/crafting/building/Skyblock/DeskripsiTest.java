/*
 * Robolectric tests that start the description activity the way the launcher would, then check
 * what it shows and where its button leads.
 */
package mod.minecraft.addon.maps.block.games.crafting.building.Skyblock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its launcher activity, the description screen. */
@RunWith(RobolectricTestRunner.class)
public class DeskripsiTest {
    /**
     * Resolves the package's launcher intent, asserts that it targets this activity, then builds
     * the activity with that intent through create, start and resume, so its views and page load
     * are ready.
     */
    private Deskripsi launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Deskripsi.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Deskripsi.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsTheBundledPage() {
        WebView page = launch().findViewById(R.id.webView1);
        assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void buttonStartsTheInstallScreen() {
        Deskripsi activity = launch();
        activity.findViewById(R.id.toInstallationGuide).performClick();
        // Robolectric records started intents instead of running them, so the next one recorded is
        // the one the button fired.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GasInstall.class.getName(), started.getComponent().getClassName());
    }
}
