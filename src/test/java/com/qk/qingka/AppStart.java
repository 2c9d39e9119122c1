/*
 * Walks the app's opening screens under Robolectric with the local ApiServer running. start finds
 * the launcher activity, grants every requested permission, then builds each activity from the
 * intent the one before it started, up to five screens. show prints each screen's class with the
 * texts collectTexts gathers from its visible views, and draws the decor view into a PNG.
 */
package com.qk.qingka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.qk.qingka.stub.ApiServer;

/**
 * The start command (README): the host's part only. Starts the manifest's launcher activity under
 * Robolectric, follows the screens it opens, and for each prints its activity and visible texts and
 * saves a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.out.println("stand-ins at " + ApiServer.startAll());
    }

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity answering MAIN with LAUNCHER in this package; if there is none,
        // get(0) throws and the test fails here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Intent intent = main.setClassName(main.getPackage(), launcher.activityInfo.name);
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(main.getPackage(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions);
        // Each turn builds one screen from its intent. A screen that starts nothing ends the walk,
        // and the counter stops it after five.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // The short idle lets layout and first loads land before the capture. The longer one
            // after it lets timed steps, such as a splash delay, start the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            show(screen, activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            // Only screens started by this activity are followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + texts);
        // Bitmap.createBitmap refuses a zero width or height, so a decor view that was never laid
        // out still gives a 1x1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by screen number and simple class name, for example 2-HomeActivity.png,
        // so a rerun overwrites them.
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
