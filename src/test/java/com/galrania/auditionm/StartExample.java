/*
 * Drives the bridge end to end as the game would and prints each step instead of asserting. It
 * installs the build's own certificate and the device apps, then launches the activity. It walks
 * through result routing, the value getters, the camera and album flows, the photo viewer, sharing
 * and the keyboard dialog. answer reads each started intent in start order and can reply to it,
 * started also runs the screen it names, and gameReceived prints and drains the messages after
 * each stage.
 */
package com.galrania.auditionm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import lib.bluegames.com.clubaudition.keyboard.CustomEditText;
import lib.bluegames.com.clubaudition.keyboard.KeyboardManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: plays the game's part. Android launches CustomUnityActivity, the game calls
 * the bridge, and the device's camera, gallery and crop apps answer. It prints what each call
 * returns or starts and what reaches UnityPlayer.UnitySendMessage.
 * Run: mvn -q -B test -Dtest=StartExample (its name keeps it out of the default test run)
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void play() throws Exception {
        String pkg = "com.galrania.auditionm";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager device = shadowOf(pm);
        // Install as a device does: the package's certificate is the one that signed it.
        try (JarFile jar = new JarFile(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // A jar entry's certificates are known only once its stream has been read to the end,
            // so the manifest is read fully and its bytes are thrown away.
            jar.getInputStream(manifest).readAllBytes();
            // Makes the one certificate that signed the manifest the package's only signature, so
            // getSignature prints the build's real key hash.
            device.getInternalMutablePackageInfo(pkg).signatures = new Signature[] { new Signature(manifest.getCertificates()[0].getEncoded()) };
        }
        // The camera and crop apps must be registered before the profile flows below start them.
        Device.install();

        Intent launch = pm.getLaunchIntentForPackage(pkg);
        System.out.println("launcher: " + launch.getComponent().getClassName());
        CustomUnityActivity game = Robolectric.buildActivity(CustomUnityActivity.class, launch).setup().get();
        System.out.println("UnityPlayer.currentActivity: " + UnityPlayer.currentActivity);

        game.SetListener("GameObj", "OnActivityResult");
        game.startActivityForResult(new Intent(Intent.ACTION_VIEW), 100);
        // With a null result, answer only prints and returns the intent; the OK reply with no data
        // is sent here.
        shadowOf(game).receiveResult(answer(game, null), Activity.RESULT_OK, null);
        gameReceived();

        System.out.println("GetGalleryPath: " + game.GetGalleryPath());
        System.out.println("getMarketLink: " + game.getMarketLink());
        System.out.println("getSignature: " + game.getSignature());
        System.out.println("getApkHash: " + game.getApkHash());

        game.openCamera("GameObj", "OnReciveProfileImagePath");
        // The profile screen is expected to start the camera, then the crop; the next two calls
        // answer each of them with OK in that order.
        Activity profile = started(game);
        answer(profile, new Intent());
        answer(profile, new Intent());
        gameReceived();
        System.out.println("  ProfileActivity closed: " + profile.isFinishing());

        game.openAlbum("GameObj", "OnRecivePhotoPath");
        profile = started(game);
        // The pick gets a media URI back; the crop it leads to is answered on the next line.
        shadowOf(profile).receiveResult(answer(profile, null), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer(profile, new Intent());
        gameReceived();

        game.openPhotoView();
        // Nothing was written to the shared Pictures folder, so the viewer finishes during setup.
        System.out.println("openPhotoView finished at once, the Pictures folder being empty: " + started(game).isFinishing());

        game.sharedIntentView("Title", "Text");
        // Sharing goes out as a chooser, and the send intent it wraps sits in EXTRA_INTENT.
        Intent chooser = answer(game, null);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("  around " + share + " " + share.getExtras());

        KeyboardManager keyboard = KeyboardManager.GetInstance();
        keyboard.Init("InputObj", "OnSubmit", "OnChanged", "OnClose", "OnHeight");
        keyboard.Show(true, new int[] { 1 }, 10, "Your name", "");
        // Runs pending main-looper work before the dialog is fetched, as the keyboard tests do
        // after each Show.
        ShadowLooper.idleMainLooper();
        System.out.println("Show: IsShowing " + keyboard.IsShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CustomEditText) dialog.findViewById(R.id.customEditText)).setText("Hello");
        // With the first Show argument true, Send is expected to submit the text and then close,
        // which the next line prints.
        dialog.findViewById(R.id.btnSend).performClick();
        System.out.println("after Send: IsShowing " + keyboard.IsShowing());
        gameReceived();
    }

    /** Prints the intent that a screen started and returns it, answering first when given a result. */
    private static Intent answer(Activity activity, Intent result) {
        // Takes the oldest intent not yet taken, so calls must follow the order in which screens
        // were started; it fails if none is left.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        System.out.println("  " + activity.getClass().getSimpleName() + " started " + started + " " + started.getExtras());
        if (result != null)
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        return started;
    }

    private static Activity started(Activity from) {
        Intent intent = answer(from, null);
        try {
            // Needs an explicit intent: the activity class is loaded by the component's name and
            // then run through setup so the flow can go on inside it.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void gameReceived() {
        // Printing drains the log, so the next stage starts with no messages.
        for (String message : GameLog.received())
            System.out.println("  game received " + message);
    }
}
