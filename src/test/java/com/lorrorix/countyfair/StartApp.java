package com.lorrorix.countyfair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.backend.FestBackend;
import com.bridania.master.AppResources;
import com.bridania.master.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): starts the app as Android does. The stand-in backend serves the
 * sample package, the launcher comes from the manifest's MAIN/LAUNCHER intent, every started
 * activity is followed, and each screen is printed and saved under target/screens. Onboarding is
 * answered with its own buttons (Next, Save); then the launcher is started a second time.
 * Run: mvn -B -q test -Dtest=StartApp (its name keeps it out of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int screens;

    @Test
    public void start() throws Exception {
        FestBackend backend = FestBackend.start(new File("stubs/com/bridania/backend/sample-package.json"));
        try {
            AppSettings.getPreferences().putString("GP_BASE_URL", backend.baseUrl());
            Activity onboarding = follow(launch());
            onboarding.findViewById(AppResources.IdRes.push_tag_next_btn).performClick();
            onboarding.findViewById(AppResources.IdRes.social_save_btn).performClick();
            follow(onboarding);
            follow(launch());
        } finally {
            backend.stop();
        }
    }

    private Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        return show(main);
    }

    /** Follows the activities started from here on, until none is started for two seconds. */
    private Activity follow(Activity current) throws Exception {
        for (int quiet = 0; quiet < 200; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                current = show(next);
                quiet = 0;
            }
            Thread.sleep(10);
        }
        return current;
    }

    private Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        screens++;
        System.out.println("== Screen " + screens + ": " + type.getName() + " \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        print(root);
        try {
            new File("target/screens").mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 470), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screens", String.format("%02d-%s.png", screens, type.getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
        } catch (Exception e) {
            System.out.println("   (no PNG: " + e + ")");
        }
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
