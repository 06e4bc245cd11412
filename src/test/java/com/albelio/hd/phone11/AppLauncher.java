/*
 * Runs the app under Robolectric with native graphics. It resolves the package's launcher
 * activity, builds it, and renders its window to target/launcher.png. It then clicks each laid-out
 * grid child and prints the child's bounds and the intent the click started. Finally it builds the
 * activity started by the last click and renders that to target/full_screen.png. The show method
 * does the building, waiting and rendering for both screens.
 */
package com.albelio.hd.phone11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: `mvn -q test -Dtest=AppLauncher`
 * (kept out of the plain test run). Prints each grid item and what a tap on it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the MAIN/LAUNCHER intent finds the activity the manifest declares as the
        // launcher. The same intent is then handed to that activity, as a real launcher would do.
        Activity main = show(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name, intent, "launcher");
        ViewGroup grid = main.findViewById(R.id.rv_wallpapers);
        // getChildCount counts only the item views currently attached, which can be fewer than the
        // adapter's items if the window is too small to lay them all out.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            item.performClick();
            // getNextStartedActivity takes the intent the click recorded, so each round reads its
            // own intent, and after the loop the variable holds the last click's intent.
            intent = shadowOf(main).getNextStartedActivity();
            System.out.println("grid item " + i + " at (" + item.getLeft() + "," + item.getTop() + ")-(" + item.getRight() + "," + item.getBottom()
                    + "): a tap opens " + intent.getComponent().getShortClassName() + " with " + intent.getStringExtra("image_name"));
        }
        // This opens the screen that the last tapped item started, using that tap's extras.
        show(intent.getComponent().getClassName(), intent, "full_screen");
    }

    private static Activity show(String activityName, Intent intent, String picture) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), intent).setup().get();
        // 100 rounds of a 10 ms sleep plus a looper idle give background work about a second to
        // post its results onto the main thread before the window is drawn.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode on the class is
        // what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven the PNG lands in the
        // project's target folder.
        try (FileOutputStream out = new FileOutputStream("target/" + picture + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activityName + " started; a picture of its window: target/" + picture + ".png");
        return activity;
    }
}
