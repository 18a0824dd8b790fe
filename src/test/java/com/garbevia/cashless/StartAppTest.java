/*
 * Resolves the launcher activity through the package manager, builds it with Robolectric, draws
 * its window to a PNG, and checks that it is the login screen. texts walks the view tree
 * depth-first and collects each TextView's text, or its hint in brackets when the text is empty.
 * The assertions compare against those strings, and the PNG and the printed list let the screen be
 * inspected after the run.
 */
package com.garbevia.cashless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher does: CashlessApplication, then the manifest's launcher
 * activity. Writes the screen to target/screenshots/launcher.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // For example, an empty field hinted User adds [User].
            out.add(text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLauncherShowsTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest names CashlessApplication.
        assertTrue(context instanceof CashlessApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        // Makes the intent explicit, as the launcher does when it starts the activity.
        launch.setClassName(context, launcher.activityInfo.name);
        // The class is loaded by name, hence the unchecked cast.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();

        View decor = activity.getWindow().getDecorView();
        // Native graphics mode gives the laid-out decor a real size; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launcher.png");
        // Creates target/screenshots when it is missing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("Screen " + launcher.activityInfo.name + " (" + png + "):");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // Asserted after printing, so the texts appear in the output even when a check fails.
        assertEquals("com.garbevia.cashless.activities.LoginActivity", launcher.activityInfo.name);
        // The username and password fields start empty, so they appear as bracketed hints.
        assertTrue(texts.contains("[" + context.getString(R.string.label_username) + "]"));
        assertTrue(texts.contains("[" + context.getString(R.string.label_password) + "]"));
        assertTrue(texts.contains(context.getString(R.string.btn_login)));
    }
}
