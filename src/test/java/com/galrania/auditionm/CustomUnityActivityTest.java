/*
 * Checks the launcher activity's bridge calls as the game uses them. It verifies that the activity
 * becomes UnityPlayer's current activity and that activity results go to the last listener. It
 * also checks the gallery path, the share chooser, the market link, the key hash and the APK hash.
 * Each test starts with a newly launched activity and an emptied Unity message log.
 */
package com.galrania.auditionm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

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
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityActivityTest {
    private CustomUnityActivity game;

    @Before
    public void launch() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Resolving the launch intent through the package manager also proves that the manifest
        // makes CustomUnityActivity the launcher.
        Intent launch = pm.getLaunchIntentForPackage("com.galrania.auditionm");
        assertEquals(CustomUnityActivity.class.getName(), launch.getComponent().getClassName());
        game = Robolectric.buildActivity(CustomUnityActivity.class, launch).setup().get();
        // Drains messages sent during launch, so each test compares only its own.
        GameLog.received();
    }

    @Test
    public void launcherActivityIsUnitysCurrentActivity() {
        assertSame(game, UnityPlayer.currentActivity);
    }

    @Test
    public void activityResultsGoToTheLastListener() {
        // Only the later listener counts: the expected log has nothing for First.OnResult.
        game.SetListener("First", "OnResult");
        game.SetListener("Game", "OnActivityResult");
        game.startActivityForResult(new Intent(Intent.ACTION_VIEW), 100);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(started, Activity.RESULT_OK, null);
        // The expected message joins the request code and the result code with a bar; RESULT_OK is
        // -1, so 100 with OK gives 100|-1.
        assertEquals(Arrays.asList("Game.OnActivityResult(100|-1)"), GameLog.received());
    }

    @Test
    public void galleryPathIsThePublicPicturesFolder() {
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), game.GetGalleryPath());
    }

    @Test
    public void shareStartsAChooserAroundATextSend() {
        game.sharedIntentView("Title", "Body");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The subject is expected with a trailing newline, while the body stays unchanged.
        assertEquals("Title\n", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void marketLinkNamesThePackage() {
        assertEquals("market://details?id=com.galrania.auditionm", game.getMarketLink());
    }

    @Test
    public void signatureIsTheKeyHashOfTheFirstCertificate() throws Exception {
        // Unsigned, as Robolectric installs the app: nothing to read.
        assertEquals("", game.getSignature());
        // Installs two certificates; the expected key hash is that of the first alone.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo("com.galrania.auditionm").signatures =
                new Signature[] { new Signature(new byte[] { 0x30, (byte) 0x82, 1, 2, 3, 4 }), new Signature(new byte[] { 9 }) };
        assertEquals("uF9+BopS6JyV5v9a862DKfhcMEI=", game.getSignature());
    }

    @Test
    public void apkHashIsTheSha256OfTheInstalledFile() throws Exception {
        File apk = File.createTempFile("installed", ".apk");
        Files.write(apk.toPath(), "apk".getBytes("UTF-8"));
        // Points the app at a file holding the three bytes of "apk", so the expected value is
        // their SHA-256 in lowercase hex.
        game.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04", game.getApkHash());
        // With the file gone the read fails, and an empty string comes back instead of an
        // exception.
        apk.delete();
        assertEquals("", game.getApkHash());
    }
}
