/*
 * Drives one app start in Robolectric. It optionally stores a server host, then builds
 * LoginActivity through its full lifecycle from a launcher intent. It advances the main looper for
 * a while, renders the decor view into a bitmap, and draws the latest showing dialog centred on
 * top. Visible texts from both are printed before the bitmap is saved as a PNG.
 */
package com.talvifen.doorapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvifen.doorapp.view.homepage.LoginActivity;
import com.talvifen.library.util.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app with Robolectric as its host (not a test): stores serverHost when given,
 * launches LoginActivity as the launcher does, runs the main looper past the welcome, prints the
 * texts on the screen and writes target/screen.png.
 * Run: mvn -q test -Dtest=AppLauncher -DserverHost=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty property leaves any previously stored serverHost in place.
        String serverHost = System.getProperty("serverHost", "");
        if (!serverHost.isEmpty()) {
            SPManager.getInstance(app).put("serverHost", serverHost);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LoginActivity.class);
        // setup runs create, start, resume and makes the Activity visible, so its views are laid
        // out and have sizes to draw.
        Activity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Fifty rounds of 100ms give five seconds of main-looper time. The short real sleeps let
        // background threads deliver their results between rounds.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must have a non-zero width and height; createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        printTexts(root);
        // A dialog lives in its own window, outside the Activity's decor view, so it is printed
        // and drawn separately. Only the most recent one is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            // This colour is filled over the Activity drawing before the dialog is drawn on top of
            // it.
            canvas.drawColor(0x80000000);
            // Centres the dialog: with a 1080x1920 root and an 800x400 dialog, the canvas moves by
            // (140, 760).
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
