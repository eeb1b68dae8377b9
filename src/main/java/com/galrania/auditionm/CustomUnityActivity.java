/*
 * Unity-facing activity whose public methods the game calls to open the photo and profile screens,
 * share text, and read the gallery path, signature, APK hash and store link. SetListener stores a
 * Unity object and method name, and onActivityResult later uses them to forward each activity
 * result to the game as "requestCode|resultCode". SetListener therefore has to run before a result
 * arrives, or the message has no target. Camera and album requests do not use that stored
 * listener: they hand their own callback names to the profile screen through intent extras.
 */
package com.galrania.auditionm;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import java.io.Serializable;
import java.util.List;

import lib.bluegames.com.clubaudition.photo.PhotoActivity;
import lib.bluegames.com.clubaudition.photo.ProfileActivity;
import lib.bluegames.com.clubaudition.util.AuditionUtil;

public class CustomUnityActivity  extends MessagingUnityPlayerActivity implements Serializable{
    private static final String TAG = "BlueLIB";
    private String _passUnityToObj;
    private String _passUnityToMethod;
    private String _reviewUnityToObj;
    private String _reviewUnityToMethod;

    /**
     * Records the Unity receiver for onActivityResult. A later call overwrites an earlier one, so
     * only the last listener set gets results.
     */
    public void SetListener(String gameObj, String methodName){
        _passUnityToObj = gameObj;
        _passUnityToMethod = methodName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs both codes into one string, so request 3 with RESULT_OK (-1) becomes "3|-1". The
        // result Intent's data is not passed on to Unity.
        UnityPlayer.UnitySendMessage(
                _passUnityToObj,
                _passUnityToMethod,
                requestCode+"|"+resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }


    public  String GetGalleryPath(){
        // Returns the shared public Pictures directory rather than an app-private folder. Nothing
        // here checks that the directory exists.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }


    public void openPhotoView() {
        Intent intent = new Intent(this, PhotoActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * The object and function names travel as extras so the profile screen can reply to Unity
     * itself. CallMethod chooses camera or album, and that value is the only difference from
     * openAlbum.
     */
    public void openCamera(String onObjName, String onMethodName) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("ObjectName", onObjName);
        intent.putExtra("FunctionName", onMethodName);
        intent.putExtra("CallMethod", "camera");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public void openAlbum(String onObjName, String onMethodName) {
        Log.d("openAlbum", "openAlbum start");
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("ObjectName", onObjName);
        intent.putExtra("FunctionName", onMethodName);
        intent.putExtra("CallMethod", "album");
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public void sharedIntentView(String title, String text) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // A newline is appended to the subject, and the chooser title reuses the body text.
        share.putExtra(Intent.EXTRA_SUBJECT, title + "\n");
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");

        startActivity(Intent.createChooser(share, text));
    }



    /**
     * Picks the first app that handles text/plain sends and whose package or activity name
     * contains type. Only the candidate names are lowered, so type must already be lower case; for
     * example, "mail" matches any package name containing "mail". Returns null when nothing
     * matches or no app handles the send.
     */
    private Intent getShareIntent(String type, String title, String text) {
        boolean found = false;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        PackageManager pm = getPackageManager();

        List<ResolveInfo> resinfo = pm.queryIntentActivities(share, 0);
        System.out.println("resinfo: " + resinfo);

        if (!resinfo.isEmpty()) {
            for (ResolveInfo info : resinfo) {

                if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                        info.activityInfo.name.toLowerCase().contains(type)) {

                    share.putExtra(Intent.EXTRA_SUBJECT, title + "\n");
                    share.putExtra(Intent.EXTRA_TEXT, text);
                    // Setting the package sends the intent straight to the matched app, with no
                    // chooser.
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }

            if (!found)
                return null;

            return share;
        }
        return null;
    }

    public String getSignature() {
        return AuditionUtil.getSignature(getApplicationContext());
    }

    public String getApkHash() {
        return AuditionUtil.getApkHash(this);
    }

    public String getMarketLink() {
        return "market://details?id="+ UnityPlayer.currentActivity.getApplicationContext().getPackageName();
    }


}
