/*
 * Drives the Testdemo activity's attach-photo chooser under Robolectric. The choose helper clicks
 * the add-picture view, checks the dialog title, taps one item and returns the activity that
 * choice started for a result. The first test picks from the gallery by returning a FileProvider
 * uri of a generated PNG, and expects a byte-exact copy in the app's external files folder. It
 * then takes the camera item and writes a second PNG where the output uri points, acting as the
 * camera. The second test replays permission answers and checks when the activity asks again.
 */
package com.app.newbuildmax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.app.newbuildmax.TestDemo.Testdemo;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** The attach-photo screen's chooser, a gallery pick coming back, and the camera's FileProvider uri. */
public class AttachPhotoJobTest extends AppTestBase {

    /**
     * Encodes a blank RGB image of the given size as PNG bytes, so each picture is a real image
     * whose bytes can be compared after copying. Different sizes (40 by 30 and 60 by 20) give the
     * gallery and camera pictures different contents.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * The chooser must be the latest AlertDialog after the click. The returned IntentForResult
     * holds both the request code and the intent, and receiveResult later needs that intent to
     * match the answer to its request.
     */
    private static ShadowActivity.IntentForResult choose(Testdemo activity, int item) {
        activity.findViewById(R.id.linaddpic).performClick();
        ShadowAlertDialog chooser = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Attach File!", chooser.getTitle().toString());
        chooser.clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void galleryPickIsCopiedAndShownAndCameraWritesThroughTheFileProvider() throws Exception {
        // as on a device, the public Pictures folder lies inside the external storage (the provider's external-path)
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Without this, the Pictures folder would not lie under the provider's root, and
        // getUriForFile below could not build a uri for the picked file.
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        Testdemo activity = start(Testdemo.class, new Intent());

        // Item 1 is the gallery: the started intent wraps a GET_CONTENT request for any image,
        // read back from EXTRA_INTENT.
        ShadowActivity.IntentForResult gallery = choose(activity, 1);
        assertEquals(100, gallery.requestCode);
        Intent get = gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        byte[] picture = png(40, 30);
        File picked = new File(pictures, "picked.png");
        pictures.mkdirs();
        Files.write(picked.toPath(), picture);
        Intent result = new Intent();
        // The uri travels as ClipData rather than through setData, so the test passes only when
        // the activity reads the clip's uri. The clip label is left empty.
        result.setClipData(ClipData.newRawUri("", FileProvider.getUriForFile(activity, "com.app.newbuildmax.fileprovider", picked)));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        // The copy keeps the picked file's name, lands in the external files folder, and is the
        // path getImagePathHolder reports.
        File copy = new File(activity.getExternalFilesDir(null), "picked.png");
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), activity.getImagePathHolder());

        // Item 0 is the camera, with request code 150. Its output uri must come from the same
        // FileProvider authority and be the one the activity keeps in getFille.
        ShadowActivity.IntentForResult camera = choose(activity, 0);
        assertEquals(150, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.app.newbuildmax.fileprovider", output.getAuthority());
        assertEquals(output, activity.getFille());
        byte[] photo = png(60, 20);
        // The activity is expected to read the camera's file from Pictures/NewBuildMax under the
        // uri's last path segment.
        Files.write(new File(pictures, "NewBuildMax/" + output.getLastPathSegment()).toPath(), photo);   // the camera's work
        // No data intent comes back, so the activity must rely on the uri it stored before
        // launching the camera.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The stored copy gets a new IMG_ name in the external files folder instead of the camera
        // file's own name.
        File stored = new File(activity.getImagePathHolder());
        assertEquals(activity.getExternalFilesDir(null), stored.getParentFile());
        assertTrue(stored.getName().startsWith("IMG_"));
        assertArrayEquals(photo, Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void deniedPermissionsAreAskedAgainOnlyWhileTheUserCanStillBeAsked() {
        // Starting the activity makes it request four permissions, captured here so their names
        // and request code can be replayed.
        Testdemo activity = start(Testdemo.class, new Intent());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int d = PackageManager.PERMISSION_DENIED;
        // every one denied for good: no new request (it would be denied at once, and again, without end)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {d, d, d, d});
        // assertSame shows that no further requestPermissions call replaced the recorded one.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        // the first granted, the camera denied but still askable: asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, d, d, d});
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }
}
