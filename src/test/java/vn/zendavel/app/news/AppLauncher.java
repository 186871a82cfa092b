/*
 * Runs the app's start the way a device would. It takes the launch intent from the package
 * manager, builds and sets up that activity, waits until it settles, prints its visible text and
 * draws it to a PNG, then takes the next intent the activity started and repeats. The run
 * therefore follows the chain of started activities one screen at a time, and it ends at the first
 * screen that starts nothing.
 */
package vn.zendavel.app.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's application and
 * launcher activity, then every activity it starts. Prints what each screen shows and saves a
 * picture of it under target/. Run: mvn -q test -Dtest=AppLauncher (add -Doffline=true for a start
 * without the stub and the network)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowGoogleApiAvailability.class)
public class AppLauncher {

    public static void main(String[] args) {
        // The property is set before JUnitCore creates the runner; the exit code is 0 only when
        // launch passed.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the offline system property equals "true", ignoring
        // case.
        if (Boolean.getBoolean("offline")) {
            // no stub and no network: a first start can't get its categories
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        } else {
            NewsApiServer.start();
        }
        // the device has Play services (for casting)
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        // Each pass handles one screen; a null intent from getNextStartedActivity ends the loop.
        while (intent != null) {
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            TestUtil.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A screen counts as settled once it is finishing, a dialog has appeared, it
                    // has started another activity, or its visible text spans more than 8 lines.
                    return activity.isFinishing() || ShadowDialog.getLatestDialog() != null
                            || shadowOf(app).peekNextStartedActivity() != null || TestUtil.visibleTexts(
                            activity.getWindow().getDecorView()).split("\n").length > 8;
                }
            });
            // Then 20 rounds of idling and 50 ms sleeps, about one second, let late background
            // results reach the main thread before the snapshot.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The counter is pre-incremented, so the first file is screen-1.
            show(activity, ++screen);
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " ===");
        System.out.print(TestUtil.visibleTexts(decor));
        // Dialog text follows the screen's own text, marked with [dialog].
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.print("[dialog] " + TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        }
        // Bitmap.createBitmap rejects a zero width or height, so a screen that was never laid out
        // is printed but not drawn.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if
            // target/ is missing.
            File file = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("[picture] " + file.getAbsolutePath());
        }
    }
}
