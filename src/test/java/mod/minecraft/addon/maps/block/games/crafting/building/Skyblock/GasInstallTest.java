/*
 * Robolectric tests of the install activity: how it asks for write access to external storage and
 * which rows it shows for each answer, how the install button copies the bundled world into the
 * public Downloads folder and later opens it through the app's file provider, what a failed copy
 * reports, and where the settings button leads. Each test builds a fresh activity, so permission
 * state must be set on the shadow application before start() for the activity to see it.
 */
package mod.minecraft.addon.maps.block.games.crafting.building.Skyblock;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GasInstallTest {
    /**
     * Write access to external storage is the only permission these tests grant or expect to be
     * requested.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * An empty folder, deleted after each test, used as an external storage root that holds no
     * Downloads folder.
     */
    @Rule public TemporaryFolder storage = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity through create, start and resume, so any permission check or request it
     * makes at startup has already happened.
     */
    private GasInstall start() {
        return Robolectric.buildActivity(GasInstall.class).setup().get();
    }

    /** The install button shows once the permission is held. */
    private GasInstall startHolding() {
        shadowOf(app).grantPermissions(WRITE);
        return start();
    }

    /**
     * True only when every listed view is visible, stopping at the first one that is not, so
     * assertFalse with a single id means that view is hidden.
     */
    private static boolean shown(GasInstall activity, int... ids) {
        for (int id : ids) {
            if (activity.findViewById(id).getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void answerToThePermissionRequestPicksTheRows() {
        GasInstall asked = start();
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        // Answers with the request code the activity itself used; a grant must show both granted
        // rows and hide the refusal row.
        asked.onRequestPermissionsResult(request.requestCode, new String[] {WRITE}, new int[] {PERMISSION_GRANTED});
        assertTrue(shown(asked, R.id.granted, R.id.mcpegranted));
        assertFalse(shown(asked, R.id.notgranted));
        // An empty result array, as Android delivers when the request is cancelled, must be
        // treated the same as a denial.
        for (int[] refusal : new int[][] {{PERMISSION_DENIED}, {}}) {
            GasInstall refused = start();
            refused.onRequestPermissionsResult(request.requestCode, new String[] {WRITE}, refusal);
            assertTrue(shown(refused, R.id.notgranted, R.id.buttonnotgranted));
            assertFalse(shown(refused, R.id.mcpegranted));
        }
    }

    @Test
    public void heldOrRefusedBeforeShowsTheRowsWithoutAsking() {
        // With a rationale due, the activity is expected to skip the request and show the refusal
        // rows straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        GasInstall refusedBefore = start();
        assertNull(shadowOf(refusedBefore).getLastRequestedPermission());
        assertTrue(shown(refusedBefore, R.id.notgranted, R.id.buttonnotgranted));
        shadowOf(app).grantPermissions(WRITE);
        GasInstall held = start();
        assertNull(shadowOf(held).getLastRequestedPermission());
        assertTrue(shown(held, R.id.mcpegranted));
        assertFalse(shown(held, R.id.notgranted));
    }

    /**
     * Checks the viewer intent: a VIEW of a URI under the app's file provider authority, generic
     * binary type, read grant as its only flag, and a stream whose bytes equal the expected
     * content.
     */
    private void assertOpens(Intent view, byte[] content) throws Exception {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getPackageName() + ".fileProvider", view.getData().getAuthority());
        assertEquals("application/octet-stream", view.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        try (InputStream shared = app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(content, shared.readAllBytes());
        }
    }

    @Test
    public void installCopiesTheWorldOpensItLaterAndThenOpensTheCopyAtOnce() throws Exception {
        // Storage laid out as on a device: the public Downloads folder under external storage.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        File copy = new File(downloads, "Skyblock.mcworld");
        GasInstall activity = startHolding();
        View install = activity.findViewById(R.id.startDownload);
        install.performClick();
        byte[] world = app.getAssets().open("Skyblock.mcworld").readAllBytes();
        assertArrayEquals(world, Files.readAllBytes(copy.toPath()));
        // Right after the copy nothing has been started yet; the viewer intent must arrive within
        // the 7.5 s wait below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Thread.sleep(7500);
        assertOpens(shadowOf(activity).getNextStartedActivity(), world);

        byte[] changed = {1, 2, 3};
        // Overwriting the copy with three bytes shows that the second click opens the existing
        // file at once rather than copying the asset again.
        Files.write(copy.toPath(), changed);
        install.performClick();
        assertOpens(shadowOf(activity).getNextStartedActivity(), changed);
    }

    @Test
    public void failedCopyLaunchesNothingAndSaysSo() {
        // External storage points at the empty temporary folder, so the Downloads path does not
        // exist and the copy must fail.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        GasInstall activity = startHolding();
        activity.findViewById(R.id.startDownload).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Install failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsButtonOpensThisAppsDetails() {
        GasInstall activity = start();
        activity.findViewById(R.id.buttonnotgranted).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The data is a package URI for this app, so settings opens this app's own details page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
