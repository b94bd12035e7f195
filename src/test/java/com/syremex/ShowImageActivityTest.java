/*
 * Exercises the photo viewer, which is opened with a record key, an image url on the stub server
 * and a candel flag. open adds a rising load counter to each url so no two opens share a cached
 * address, then waits until the image shows or the screen finishes. The tests cover deleting,
 * which buttons each candel value shows, and retaking through the photo picker's camera mode. They
 * also check the permission request codes for camera and gallery, and that the screen closes on an
 * image the server cannot serve.
 */
package com.syremex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.syremex.activity.ShowImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowImageActivityTest extends AppTestBase {

    /**
     * Counts opens across the whole class; it is static so it keeps rising between test instances.
     */
    private static int loads;

    /**
     * The screen once its image has loaded, or it has closed for want of one. Each load has its
     * own address: a cached image is shown at once and fetched again behind it, and such a
     * fetch outliving its test would hold up the next.
     */
    private ShowImageActivity open(String pkPhrec, String image, int candel) throws Exception {
        ShowImageActivity screen = Robolectric.buildActivity(ShowImageActivity.class, new Intent().putExtra("pk_phrec", pkPhrec)
                .putExtra("imageurl", "http://" + server.address() + image + "?load=" + ++loads).putExtra("candel", candel)).setup().get();
        ImageView view = screen.findViewById(R.id.image);
        waitUntil(() -> view.getDrawable() != null || screen.isFinishing());
        return screen;
    }

    @Test
    public void showsUploadedPhotoAndDeletesIt() throws Exception {
        ShowImageActivity screen = open("r1", "/uploads/r1.jpg", 0);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.delete).performClick();
        waitUntil(screen::isFinishing);
        // After deletion, the server answers "not found" at the photo's address.
        assertEquals("not found", page("http://" + server.address() + "/uploads/r1.jpg"));
    }

    @Test
    public void buttonsFollowCandel() throws Exception {
        // One row per candel value, holding retake then delete visibility: 0 shows both, 1 hides
        // delete, and 2 hides both.
        int[][] shown = {{View.VISIBLE, View.VISIBLE}, {View.VISIBLE, View.INVISIBLE}, {View.INVISIBLE, View.INVISIBLE}};
        for (int candel = 0; candel < 3; candel++) {
            ShowImageActivity screen = open("r1", "/uploads/r1.jpg", candel);
            assertEquals(shown[candel][0], screen.findViewById(R.id.retake).getVisibility());
            assertEquals(shown[candel][1], screen.findViewById(R.id.delete).getVisibility());
        }
    }

    @Test
    public void retakeWithCameraReplacesPhoto() throws Exception {
        ShowImageActivity screen = open("r1", "/uploads/r1.jpg", 0);
        // With camera permission granted first, the take-photo choice starts the picker at once
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.retake).performClick();
        click(screen, "拍照");
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is expected with request code 2222 and OPEN_CAMERA true, and its result is
        // faked with a single 800 by 600 photo.
        assertEquals(2222, camera.requestCode);
        assertTrue(camera.intent.getBooleanExtra("OPEN_CAMERA", false));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo("new.jpg", 800, 600)))));
        waitUntil(screen::isFinishing);
        // The replacement is uploaded to the same record's address, so the served size becomes the
        // new photo's.
        waitUntil(() -> imageSize("/uploads/r1.jpg").equals("800x600"));
    }

    @Test
    public void deniedOnceIsAskedForAgain() throws Exception {
        ShowImageActivity screen = open("r1", "/uploads/r1.jpg", 0);
        // With a rationale flagged for both permissions and neither granted, each choice asks
        // again: camera with request code 1 and gallery with 0.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        screen.findViewById(R.id.retake).performClick();
        click(screen, "拍照");
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.findViewById(R.id.retake).performClick();
        click(screen, "从相册中选择");
        assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void unloadableImageClosesScreen() throws Exception {
        // r9 has no image on the server, so open returns only once the screen has finished.
        assertTrue(open("r9", "/uploads/r9.jpg", 0).isFinishing());
    }
}
