/*
 * Robolectric tests that drive the app through its screens. grid builds MainActivity, and open
 * taps an item, builds FullScreenImageActivity from the captured intent, and waits until its
 * bitmap is decoded. The tests then click views and check written files, toasts, started intents
 * and ad state. The ad checks rest on the InterstitialAd stub: loadAd marks the ad loaded, and
 * show unloads it and calls onAdClosed. They also rest on the static MainActivity.adRemoved, which
 * tearDown resets so that one test's setting cannot carry into the next.
 */
package com.albelio.hd.phone11.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.decoration.GridSpacingDecoration;
import com.albelio.hd.phone11.R;
import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {

    /**
     * The activity's own permission array is the expected list, so the comparison checks both the
     * set of permissions and their order in the request.
     */
    private static final List<String> STORAGE = Arrays.asList(FullScreenImageActivity.storagePermissions);

    @After
    public void tearDown() {
        MainActivity.adRemoved = false;
    }

    /**
     * Polls up to 500 times with a 10 ms sleep each (about 5 s), idling the main looper every
     * round so that results posted from background threads get delivered. The last assert makes a
     * timeout fail the test instead of passing silently.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private static RecyclerView grid() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup lets layout finish, so findViewByPosition returns views rather than
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.rv_wallpapers);
    }

    /** Taps a grid item and opens the screen that the tap starts, once its image is decoded. */
    private static FullScreenImageActivity open(int position) throws Exception {
        RecyclerView grid = grid();
        grid.getLayoutManager().findViewByPosition(position).performClick();
        // Casting to Activity works because the RecyclerView was inflated with the activity as its
        // context.
        Intent intent = shadowOf((Activity) grid.getContext()).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), intent.getComponent().getClassName());
        final FullScreenImageActivity activity = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup().get();
        idleUntil(() -> activity.bitmap != null);
        return activity;
    }

    private static void assertJpeg(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            assertEquals("JPEG start marker", 0xFFD8, in.readUnsignedShort());
        }
    }

    @Test
    public void gridShowsWallpapersInTwoColumnsSpacedByDecoration() {
        RecyclerView grid = grid();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Index 0 is the single decoration that onCreate adds.
        GridSpacingDecoration decoration = (GridSpacingDecoration) grid.getItemDecorationAt(0);
        // spacing 25: the first row gets top spacing, even positions pad right and odd ones left by 12.
        Rect[] expected = {new Rect(0, 25, 12, 25), new Rect(12, 25, 0, 25), new Rect(0, 0, 12, 25), new Rect(12, 0, 0, 25)};
        for (int position = 0; position < 4; position++) {
            Rect offsets = new Rect();
            // getItemOffsets is called directly with a new State, outside any layout pass, and
            // each result is compared against the table above.
            decoration.getItemOffsets(offsets, grid.getLayoutManager().findViewByPosition(position), grid, new RecyclerView.State());
            assertEquals(expected[position], offsets);
        }
    }

    @Test
    public void tapOpensFullScreenViewOfThatWallpaper() throws Exception {
        FullScreenImageActivity activity = open(2);
        assertEquals("wallpaper_blue.jpg", activity.imageName);
        ImageView imageView = activity.findViewById(R.id.iv_fullSize);
        // Checking one pixel of the displayed bitmap makes the test fail if a different drawable
        // was decoded.
        assertEquals(0xFF1565C0, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(45, 80));
    }

    @Test
    public void setWallpaperWritesJpegAndOffersItInChooser() throws Exception {
        FullScreenImageActivity activity = open(0);
        // Replacing the activity's listener with an empty one stops the reload on close, so the ad
        // staying unloaded at the end shows that show() ran.
        activity.interstitialAd.setAdListener(new AdListener() {
        });
        activity.findViewById(R.id.ll_set_wallpaper).performClick();
        // The file is named dummy.jpg in the app's files folder, not after the wallpaper.
        assertJpeg(new File(activity.getFilesDir(), "Wallpapers/dummy.jpg"));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The activity starts the chooser with request code 12. The ad test reuses code 12 to feed
        // a result back.
        assertEquals(12, chooser.requestCode);
        Intent attach = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.albelio.hd.phone11.fileprovider", attach.getData().getAuthority());

        // receiveResult sends RESULT_OK back to onActivityResult for the request that started this
        // intent.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("Wallpaper applied successfully", ShadowToast.getTextOfLatestToast());
        assertFalse("the loaded ad was shown", activity.interstitialAd.isLoaded());
    }

    @Test
    public void setWallpaperWithNameWithoutDotClosesScreen() throws Exception {
        FullScreenImageActivity activity = open(0);
        activity.imageName = "nodot";
        activity.findViewById(R.id.ll_set_wallpaper).performClick();
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Checks that no chooser was started after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveAsksForStorageThenWritesJpegAndScansIt() throws Exception {
        FullScreenImageActivity activity = open(1);
        activity.interstitialAd.setAdListener(new AdListener() {
        });
        activity.findViewById(R.id.ll_save).performClick();
        // The permissions are requested with code 10, and the grant below is delivered back with
        // the same code.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FullScreenImageActivity.storagePermissions);
        // Robolectric shows no permission dialog, so the grant is set on the shadow and then
        // delivered by calling the callback directly.
        activity.onRequestPermissionsResult(10, FullScreenImageActivity.storagePermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The test waits for the toast because the save completes only after the looper has been
        // idled.
        idleUntil(() -> "Wallpaper saved".equals(ShadowToast.getTextOfLatestToast()));
        // The folder is "HD Wallpapers" and the name is the one position 1 sent,
        // wallpaper_green.jpg.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HD Wallpapers/wallpaper_green.jpg");
        assertJpeg(saved);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertFalse("the loaded ad was shown", activity.interstitialAd.isLoaded());
    }

    @Test
    public void refusedPermissionOpensSettingsWhenPermanentElseToasts() throws Exception {
        FullScreenImageActivity activity = open(0);
        // With no rationale flag set, the denial counts as permanent, and the settings dialog
        // holder activity is started.
        activity.onPermissionsDenied(10, STORAGE);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        for (String permission : STORAGE) {
            // A rationale flag of true means the denial is not permanent, so the toast path runs
            // instead of the settings path.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        activity.onPermissionsDenied(10, STORAGE);
        assertEquals("Required permission is not granted.!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backButtonAndSystemBackFinishWithOkAndBackAnimation() throws Exception {
        FullScreenImageActivity button = open(0);
        button.findViewById(R.id.back_button).performClick();
        // A separate activity is used for each back path, so each one's finish state is checked on
        // its own.
        FullScreenImageActivity system = open(0);
        system.onBackPressed();
        for (FullScreenImageActivity activity : new FullScreenImageActivity[]{button, system}) {
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // The shadow records the animations passed to overridePendingTransition.
            assertEquals(R.anim.activity_back_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
            assertEquals(R.anim.activity_back_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        }
    }

    @Test
    public void interstitialLoadsOnStartAndReloadsWhenClosedUnlessAdRemoved() throws Exception {
        FullScreenImageActivity activity = open(0);
        assertTrue(activity.interstitialAd.isLoaded());
        // The activity's own listener is in place here, so the stub's immediate close triggers the
        // reload.
        activity.interstitialAd.show();
        assertTrue("reloaded on close", activity.interstitialAd.isLoaded());

        // The flag is set before open, so the new activity is built with it.
        MainActivity.adRemoved = true;
        activity = open(0);
        // After the chooser result with the flag set, the test expects the activity to have
        // dropped its ad object.
        activity.onActivityResult(12, Activity.RESULT_OK, null);
        assertNull(activity.interstitialAd);
    }
}
