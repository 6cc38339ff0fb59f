/*
 * Runs LauncherActivity under Robolectric as it would run on a device and asserts nothing. It
 * registers the calendar provider, grants each permission the manifest requests, creates the
 * activity through its lifecycle and drains the main looper. It then prints the title and every
 * visible text view by walking the decor view tree, and draws that tree into a PNG.
 */
package com.cyneria.calfeedSync;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.cyneria.calfeedSync.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: does the device's part (the calendar provider, the permissions the
 * manifest declares), opens LauncherActivity, prints what its screen shows and saves it as
 * target/launcher.png. Run it with: mvn test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is registered before the activity is built, so a calendar query made during
        // setup finds a provider under the calendar authority.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // GET_PERMISSIONS fills requestedPermissions from the manifest, so the grant follows
        // whatever the manifest declares.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs the posted work, such as layout, so the decor view has its size and final text
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // createBitmap needs a width and height above zero, which holds only once the layout pass
        // above has run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    /**
     * Visits the tree depth first. A ViewGroup is descended into whatever its own visibility, so a
     * text view inside a hidden container still prints if it is itself VISIBLE.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
