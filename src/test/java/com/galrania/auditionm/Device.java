/*
 * Prepares the test device before an activity is built. It marks external storage as mounted and
 * registers a camera activity for image capture and a crop activity for the crop action on images,
 * so implicit intents to those actions resolve. Call install before building the activity under
 * test.
 */
package com.galrania.auditionm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** The device's part: storage mounted, a camera app and a crop app installed. */
public class Device {
    /**
     * Public so that tests can check that a crop intent was addressed to this component.
     */
    public static final ComponentName CROP_APP = new ComponentName("device.crop", "device.crop.Crop");

    public static void install() throws Exception {
        // Each run has new folders: forget the provider's roots from the one before.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName camera = new ComponentName("device.camera", "device.camera.Camera");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit activity starts match only filters that declare the default category.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(camera);
        pm.addIntentFilterForActivity(camera, capture);
        pm.addActivityIfNotPresent(CROP_APP);
        pm.addIntentFilterForActivity(CROP_APP, new IntentFilter("com.android.camera.action.CROP", "image/*"));
    }
}
