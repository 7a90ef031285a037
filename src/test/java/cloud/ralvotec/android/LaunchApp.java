package cloud.ralvotec.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher would, hosted by Robolectric: prints the screen's views and
 * saves a screenshot.
 * <pre>
 *   mvn -q test-compile exec:java                          # MainActivity (target/screen-main.png)
 *   mvn -q test-compile exec:java -Decran=hors-ligne       # HorsLigneActivity (target/screen-hors-ligne.png)
 * </pre>
 */
public class LaunchApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Class<?> screen = "hors-ligne".equals(System.getProperty("ecran")) ? OfflineScreen.class : MainScreen.class;
        Result result = new JUnitCore().run(screen);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "LAUNCH OK" : "LAUNCH FAILED");
        // Robolectric's main thread is not a daemon: without an exit, exec:java waits forever.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** MainActivity, opened by the launcher intent. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class MainScreen {
        @Test
        public void launch() {
            AndroidKeyStoreProvider.install();
            Context ctx = RuntimeEnvironment.getApplication();
            Intent launcher = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            System.out.println("launcher intent: " + launcher);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            show(controller.get(), "target/screen-main.png");
            controller.pause().stop().destroy();
        }
    }

    /** HorsLigneActivity, opened by the offline panel's button. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class OfflineScreen {
        @Test
        public void launch() {
            AndroidKeyStoreProvider.install();
            ActivityController<HorsLigneActivity> controller = Robolectric.buildActivity(HorsLigneActivity.class).setup();
            show(controller.get(), "target/screen-hors-ligne.png");
            controller.pause().stop().destroy();
        }
    }

    static void show(Activity activity, String file) {
        System.out.println("== started " + activity.getClass().getSimpleName() + " title=\"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        dump(root.findViewById(android.R.id.content), "");
        try {
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(
                    Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bmp));
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
        } catch (Exception e) {
            System.out.println("screenshot failed: " + e);
        }
    }

    static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            sb.append(" id=").append(v.getId()).append(" (").append(v.getResources().getResourceEntryName(v.getId())).append(")");
        }
        sb.append(v.getVisibility() == View.VISIBLE ? " visible" : " hidden");
        if (v instanceof TextView) {
            sb.append(" text=\"").append(((TextView) v).getText()).append("\"");
        }
        if (v instanceof WebView) {
            sb.append(" url=").append(Shadows.shadowOf((WebView) v).getLastLoadedUrl());
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
