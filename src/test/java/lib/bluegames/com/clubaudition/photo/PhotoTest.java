/*
 * Runs the profile-picture and photo-viewer flows against the fake device apps. openCamera and
 * openAlbum start ProfileActivity, which starts the camera or the gallery pick and then the crop
 * app. Only a successful crop sends the output file's path to the game, and a cancel at any step
 * closes the screen silently. The retry button repeats the last mode, and PhotoActivity shows
 * Pictures images newest first.
 */
package lib.bluegames.com.clubaudition.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.galrania.auditionm.CustomUnityActivity;
import com.galrania.auditionm.Device;
import com.galrania.auditionm.GameLog;
import com.galrania.auditionm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * The content URI under the package's own authority that the camera and crop are given as
     * output.
     */
    private static final String PROFILE_FILE = "content://com.galrania.auditionm/files/profileimage.jpg";
    private CustomUnityActivity game;

    @Before
    public void device() throws Exception {
        // The device apps must be in place before the activity is built.
        Device.install();
        game = Robolectric.buildActivity(CustomUnityActivity.class).setup().get();
    }

    private Activity profile(boolean camera, String method) {
        if (camera)
            game.openCamera("Game", method);
        else
            game.openAlbum("Game", method);
        // The profile screen is built from the intent the game started, so it gets the same
        // extras.
        return Robolectric.buildActivity(ProfileActivity.class, next()).setup().get();
    }

    /** The crop's output file, whose path the game receives. */
    private String profileFile() {
        // The game gets this file path, while the other apps get the content URI for the same
        // file.
        return new File(game.getExternalFilesDir(null), "profileimage.jpg").getAbsolutePath();
    }

    /** The next screen started, by any activity. */
    private Intent next() {
        // Takes intents in start order, so each one must be taken before a later one is wanted.
        return shadowOf(game).getNextStartedActivityForResult().intent;
    }

    @Test
    public void cameraPathSendsTheCroppedFile() {
        Activity profile = profile(true, "OnReciveProfileImagePath");
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PROFILE_FILE, output.toString());

        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera returns OK, a media-scan broadcast is expected before the crop starts.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        Intent crop = next();
        assertEquals(Device.CROP_APP, crop.getComponent());
        assertEquals(output, crop.getData());
        assertEquals(output, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // The mask ignores other flags; both grants must be set so the crop app can read and write
        // through the content URI.
        assertEquals(grants, crop.getFlags() & grants);
        // The crop after the camera asks for a 1:1 square.
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        // The screen stays open while it waits for the crop.
        assertFalse(profile.isFinishing());

        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Game.OnReciveProfileImagePath(" + profileFile() + ")"), GameLog.received());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void galleryPathCropsThePickIntoTheProfileFile() {
        Activity profile = profile(false, "OnRecivePhotoPath");
        Intent pick = next();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = next();
        assertEquals(picked, crop.getData());
        assertEquals(PROFILE_FILE, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The crop after a gallery pick sets no aspect ratio.
        assertFalse(crop.hasExtra("aspectX"));

        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Game.OnRecivePhotoPath(" + profileFile() + ")"), GameLog.received());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aCancelledCameraPickOrCropClosesWithNoMessage() {
        Activity profile = profile(true, "OnReciveProfileImagePath");
        shadowOf(profile).receiveResult(next(), Activity.RESULT_CANCELED, null);
        assertTrue(profile.isFinishing());

        profile = profile(false, "OnReciveProfileImagePath");
        shadowOf(profile).receiveResult(next(), Activity.RESULT_CANCELED, null);
        assertTrue(profile.isFinishing());

        profile = profile(false, "OnReciveProfileImagePath");
        // A pick followed by a cancelled crop still closes the screen.
        shadowOf(profile).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        shadowOf(profile).receiveResult(next(), Activity.RESULT_CANCELED, null);
        assertTrue(profile.isFinishing());
        // None of the three cancellations sent anything to the game.
        assertEquals(Arrays.asList(), GameLog.received());
    }

    @Test
    public void pickAgainRunsTheLastMode() {
        Activity profile = profile(false, "OnRecivePhotoPath");
        // Takes the pick intent so that the retry's intent comes next.
        next();
        profile.findViewById(R.id.btn_dispose).performClick();
        assertEquals(Intent.ACTION_PICK, next().getAction());

        profile = profile(true, "OnRecivePhotoPath");
        next();
        profile.findViewById(R.id.btn_dispose).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, next().getAction());
    }

    @Test
    public void photoViewShowsNewestFirstAndClosesPastTheLast() throws Exception {
        game.openPhotoView();
        // The Pictures folder is still empty here, so the viewer finishes during setup.
        assertTrue(Robolectric.buildActivity(PhotoActivity.class, next()).setup().get().isFinishing());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File older = new File(pictures, "older.jpg");
        File newer = new File(pictures, "newer.png");
        for (File file : new File[] { older, newer, new File(pictures, "notes.txt") })
            Files.write(file.toPath(), new byte[] { 1 });
        older.setLastModified(1000000000000L);
        // The later time puts newer first under the newest-first sort.
        newer.setLastModified(1100000000000L);

        game.openPhotoView();
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, next()).setup().get();
        ImageView view = photo.findViewById(R.id.iv_photo);
        // Robolectric records the path a bitmap was decoded from, which identifies the picture
        // shown.
        assertEquals(newer.getPath(), shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath());
        view.performClick();
        assertEquals(older.getPath(), shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath());
        assertFalse(photo.isFinishing());
        view.performClick();
        // A tap past the last picture closes the screen.
        assertTrue(photo.isFinishing());
    }
}
