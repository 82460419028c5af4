/*
 * Launches the activity named by the package's launch intent through Robolectric's full setup,
 * draws its window into a PNG file and prints the path field and each control's enabled state.
 * NATIVE graphics mode makes drawing produce real pixels instead of an empty bitmap.
 */
package com.calralix.somsakd.repeatmp3player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app in Robolectric as Android does, draws the screen into
 * target/screen.png and prints the path field and which buttons are enabled.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent, so this follows the manifest's launcher entry
        // rather than a fixed activity class.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view after setup has laid it out; createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the working directory, so the target folder must already exist or the stream
        // fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        System.out.println("path: " + ((TextView) activity.findViewById(R.id.textView2)).getText());
        for (int id : new int[] {R.id.button1, R.id.button2, R.id.button3, R.id.checkbox, R.id.button4}) {
            TextView view = (TextView) activity.findViewById(id);
            System.out.println(view.getText() + ": " + (view.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
