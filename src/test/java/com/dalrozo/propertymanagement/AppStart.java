/*
 * A Robolectric test that walks the app from its launch intent through the splash, login and main
 * screens, saving each rendered screen as a PNG. TestSupport starts the back end, follows each
 * activity the app starts, and runs the main looper until replies arrive. The back end has to be
 * started before the splash screen, because that call points the app's host at it.
 */
package com.dalrozo.propertymanagement;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dalrozo.propertymanagement.activity.LoginActivity;
import com.dalrozo.propertymanagement.activity.MainActivity;
import com.dalrozo.propertymanagement.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the back-end stand-in, then the app from its launcher entry, the splash screen,
 * login as a seeded maintenance worker and the main screen. Each screen is written as a PNG to
 * target/screens/. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("back end at " + TestSupport.start().url());
        // This is the intent the manifest declares for the launcher, so the app starts the way a
        // user would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screen(splash, "splash");

        // follow fails if the next activity started is not LoginActivity, or if none starts within
        // 15 seconds.
        LoginActivity login = TestSupport.follow(LoginActivity.class);
        screen(login, "login");

        TestSupport.typeAndSignIn(login, TestSupport.WORKER_PHONE, TestSupport.WORKER_PASSWORD);
        MainActivity main = TestSupport.follow(MainActivity.class);
        // The main screen is captured only after the project name has text, which arrives in a
        // reply on the main looper.
        TestSupport.waitUntil("the project summary", () -> !TestSupport.text(main, R.id.tv_project_name).isEmpty());
        screen(main, "main");
    }

    private static void screen(Activity activity, String name) throws Exception {
        // Pending posted work runs first, so the decor view has been laid out and has a nonzero
        // size; createBitmap rejects a width or height of 0. The Config qualifiers give a
        // 360x640dp screen at xhdpi.
        TestSupport.idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/screens/" + name + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; the test fails if compress
            // returns false.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + png);
    }
}
