/*
 * Checks the Splash1 home screen. With storage permissions granted, it opens with no dialog, its
 * two buttons start MainActivity and MyCreation, and back starts Exit. Without those permissions,
 * a dialog is showing right after setup. The first test also lays the window out at 480×800 under
 * native graphics and renders it to target/home.png, asserting only that the file is non-empty.
 */
package videomedia.mp3merger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Before
    public void setUp() {
        TestMedia.reset();
    }

    /**
     * Permissions must be granted before the activity is built; the second test shows that a
     * dialog appears when they are missing.
     */
    private Splash1 startHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Splash1.class).setup().get();
    }

    @Test
    public void homeButtonsOpenMergeListAndCreations_backOpensExit() throws Exception {
        Splash1 home = startHome();
        assertEquals(null, ShadowDialog.getLatestDialog());

        Button merge = (Button) home.findViewById(R.id.btn_open_merge);
        Button creations = (Button) home.findViewById(R.id.btn_open_creations);
        assertEquals("Merge Songs", merge.getText().toString());
        assertEquals("My Creations", creations.getText().toString());

        merge.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        creations.performClick();
        assertEquals(MyCreation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back does not simply close the screen; it starts Exit.
        home.onBackPressed();
        assertEquals(Exit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View root = home.getWindow().getDecorView();
        // Measuring and laying out with exact specs gives the view tree the same 480×800 size as
        // the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertTrue(png.length() > 0);
    }

    @Test
    public void homeWithoutStoragePermissionAsksForIt() {
        // No permissions are granted here, unlike startHome.
        Splash1 home = Robolectric.buildActivity(Splash1.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
