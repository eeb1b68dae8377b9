package lib.bluegames.com.clubaudition.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Values the game sends to check that the app is its own, unchanged build. Each returns an empty
 * string when it can't be read.
 */
public class AuditionUtil {
    private static final String TAG = "BlueLIB";

    /**
     * SHA-1 of the app's first signing certificate, in Base64 without line breaks (the key hash).
     */
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return Base64.encodeToString(md.digest(info.signatures[0].toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "getSignature " + e.toString());
            return "";
        }
    }

    /**
     * SHA-256 of the installed APK file, in lowercase hex.
     */
    public static String getApkHash(Context context) {
        try (InputStream in = new FileInputStream(context.getApplicationInfo().sourceDir)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                md.update(buffer, 0, n);
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest())
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "getApkHash " + e.toString());
            return "";
        }
    }
}
