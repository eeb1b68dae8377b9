/*
 * Lets a Unity caller get an image from the camera or the gallery, crop it with an external crop
 * activity, and receive the saved file path back. onCreate reads the target object, target method
 * and source from string extras and starts either captureCamera or getAlbum. onActivityResult then
 * chains the steps: a camera result goes through galleryAddPic into cropImage, a gallery result
 * goes straight to cropImage, and a crop result shows the image, sends mCurrentPhotoPath to Unity
 * and finishes. photoUri and albumUri must be set before cropImage runs. A cancelled step or a
 * caught exception finishes the activity.
 */
package lib.bluegames.com.clubaudition.photo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.galrania.auditionm.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ProfileActivity extends Activity {

    private static final String TAG = "ProfileActivity";
    private static final int PERMISSION_EXTERNAL_STORAGE = 1900;
    private static final int PERMISSION_CAMERA = 2001;
    private static final int REQUEST_TAKE_PHOTO = 2002;
    private static final int REQUEST_TAKE_ALBUM = 2003;
    private static final int REQUEST_IMAGE_CROP = 2004;
    /**
     * Set by createImageFile; after a successful crop this path is what SendToUnity delivers.
     */
    String mCurrentPhotoPath;               // 사진찍기의 절대경로
    /**
     * imageUri is the camera output shown in the preview, photoUri is the crop input, and albumUri
     * is where the crop app writes its result.
     */
    Uri imageUri, photoUri, albumUri;    // 갤러리 경로
    Button btn_dispose;                     // 카메라 / 갤러리 표시
    ImageView iv_view;                      // 이미지뷰

    private String mReciverObjName = null;
    private String mReciverMethodName = null;
    /**
     * When true, the crop request asks for a 1:1 aspect ratio.
     */
    private boolean mIsProfile = false;
    /**
     * Static, so the value outlives this instance; the button repeats whichever source ran last,
     * in this or an earlier instance.
     */
    private static boolean mIsCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // FunctionName and CallMethod must be present, because equals is called on both below.
        mReciverObjName = (String)(getIntent().getSerializableExtra("ObjectName"));
        mReciverMethodName = (String)(getIntent().getSerializableExtra("FunctionName"));
        String callMethod = (String)(getIntent().getSerializableExtra("CallMethod"));

        // Only this exact method name counts as a profile request and gets the square crop.
        mIsProfile = mReciverMethodName.equals("OnReciveProfileImagePath");

        btn_dispose = findViewById(R.id.btn_dispose);
        btn_dispose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user retry the same source, for example after the preview shows a
                // result they don't want.
                if( mIsCamera )
                {
                    captureCamera();
                }
                else
                {
                    getAlbum();
                }

            }
        });
        iv_view = findViewById(R.id.iv_view);

        // Only the exact string "camera" opens the camera; any other value opens the gallery.
        if( callMethod.equals("camera") )
        {
            captureCamera();
        }
        else
        {
            getAlbum();
        }
    }

    // 카메라 촬영 후 이미지 가져오기
    private void captureCamera() {
        // Set before the storage and resolver checks, so the button switches to camera mode even
        // if no capture intent is sent.
        mIsCamera = true;
        String state = Environment.getExternalStorageState();
        // 외부 저장소 사용이 가능할 경우에만
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no camera app resolves, or storage isn't mounted, no capture starts and the
            // activity stays open on its empty layout.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // 사진을 찍어 저장할 파일 생성
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    Log.e("captureCamera Error", ex.toString());
                }
                if (photoFile != null) {
                    // getUriForFile의 두 번째 인자는 Manifest provider의 authorities와 일치해야 함
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri providerURI = FileProvider.getUriForFile(this, getPackageName(), photoFile);
                        imageUri = providerURI;
                        // 인텐트에 전달할 때는 FileProvider의 Return값인 content://로만!!, providerURI의 값에 카메라 데이터를 넣어 보냄
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerURI);
                        // 같은 uri를 "result" 로도 넘겨줌
                        intent.putExtra("result", providerURI);
                    } else {
                        imageUri = Uri.fromFile(photoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        intent.putExtra("result", imageUri);
                    }
                    // Sets this activity's own result to the capture intent before the camera
                    // starts; the camera's answer still comes back through onActivityResult with
                    // REQUEST_TAKE_PHOTO.
                    setResult(RESULT_OK, intent);
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO);

                }
            }
        }
    }



    // 새로운 이미지 파일 경로 만들기 (찍히는 사진은 mCurrentPhotoPath 를 통해 이루어지기 때문에 사진을 찍기 전 createImageFile 을 통해 경로부터 만들어 둔다)
    public File createImageFile() throws IOException {

        // The name is fixed, so every call returns the same file in the app's external files
        // directory, and each new capture or crop overwrites the one before. The camera photo and
        // the crop output are therefore the same file.
        String imageFileName = "profileimage.jpg";

        File storageDir = new File(
                Environment.getExternalStorageDirectory() + "/Android/data/"
                        + UnityPlayer.currentActivity.getApplicationContext().getPackageName()
                , "files"
        );

        // 파일 객체 생성 (실제 파일은 만들지 않음)
        File image = new File(getExternalFilesDir(null), imageFileName);

        // 파일 경로를 String 형태로 저장해놓기
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // 갤러리에서 이미지 선택
    private void getAlbum() {
        mIsCamera = false;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The second setType replaces the first, so the pick intent ends up with the MediaStore
        // image content type.
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, REQUEST_TAKE_ALBUM);

    }

    private void galleryAddPic() {
        // Asks the media scanner to index the photo just written by the camera.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(mCurrentPhotoPath);

        Uri contentUri = FileProvider.getUriForFile(this, "com.galrania.auditionm", file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        try {
            // Gives the same file as mCurrentPhotoPath, so photoUri and albumUri both point to it
            // and the crop overwrites the camera photo in place.
            File albumF = createImageFile();
            photoUri = FileProvider.getUriForFile(this, getPackageName(), file);
            // photoUri, albumUri - content:// 형식
            albumUri = FileProvider.getUriForFile(this, "com.galrania.auditionm", albumF);
            // Any failure while building the URIs or launching the crop is caught below, and the
            // activity finishes.
            cropImage();
        } catch (Exception e) {
            Log.e("CROP_START ERROR", e.toString());
            onStop();
            finish();
        }
    }


    // photoUri 의 사진을 crop 하고, crop 한 사진은 albumUri 에 저장되도록 crop 앱을 startActivityForResult 로 호출
    public void cropImage() {
        // Targets the first activity that answers the crop action, with photoUri as input and
        // albumUri as output.
        final Intent cropIntent = new Intent("com.android.camera.action.CROP");

        // 임시 파일 사용권한 부여 (setFlags 이므로 마지막 READ 권한만 남음)
        cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        cropIntent.setDataAndType(photoUri, "image/*");             // setData 로 하지않도록 주의, 이미지 위치 photoUri 로 넘겨주기 -

        if( mIsProfile )
        {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        }

        cropIntent.putExtra("scale", false);             // crop된 파일 잘려진 부분 스케일링 설정
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, albumUri);     // crop된 uri 파일은 albumuri에 저장해 달라

        // If no app handles the crop action, get(0) throws. The camera and gallery paths catch and
        // log this and finish the activity.
        List<ResolveInfo> crop_app = getPackageManager().queryIntentActivities(cropIntent, 0);
        // The crop app gets explicit read and write access to albumUri, because the grant flags on
        // the intent cover only its data URI (photoUri), not the EXTRA_OUTPUT extra.
        grantUriPermission(crop_app.get(0).activityInfo.packageName, albumUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Copying the intent keeps the data, type and extras; addFlags then adds write access on
        // photoUri alongside the read flag already set.
        Intent cropPermission = new Intent(cropIntent);
        ResolveInfo res = crop_app.get(0);
        cropPermission.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropPermission.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantUriPermission(res.activityInfo.packageName, albumUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // An explicit component means the crop request goes to the same package that received the
        // URI grants.
        cropPermission.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

        // The result comes back to onActivityResult as REQUEST_IMAGE_CROP.
        startActivityForResult(cropPermission, REQUEST_IMAGE_CROP);
    }

    // 주어진 uri 를 같은 uri 에 crop 결과를 저장하도록 crop
    public void cropSingleImage(Uri uri) {
        // Same steps as cropImage, but the given uri is both the input and the output, so the crop
        // overwrites the source image.
        final Intent cropIntent = new Intent("com.android.camera.action.CROP");

        cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.setDataAndType(uri, "image/*");

        if( mIsProfile )
        {
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
        }

        cropIntent.putExtra("scale", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        List<ResolveInfo> crop_app = getPackageManager().queryIntentActivities(cropIntent, 0);
        grantUriPermission(crop_app.get(0).activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent cropPermission = new Intent(cropIntent);
        ResolveInfo res = crop_app.get(0);
        cropPermission.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropPermission.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        grantUriPermission(res.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropPermission.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

        startActivityForResult(cropPermission, REQUEST_IMAGE_CROP);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case either moves to the next step or ends the activity on a non-OK result; request
        // codes not listed here are ignored.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        galleryAddPic();
                        // Runs after galleryAddPic has already started the crop, so the preview
                        // shows the uncropped photo until the crop returns.
                        iv_view.setImageURI(imageUri);
                    } catch (Exception e) {
                        Log.e(TAG, "REQUEST_TAKE_PHOTO " + e.toString());
                        onStop();
                        finish();
                    }
                }
                else {
                    onStop();
                    finish();
                }
                break;

            case REQUEST_TAKE_ALBUM:
                if (resultCode == RESULT_OK) {
                    // A picker result with no data URI does nothing, and the activity stays open.
                    if (data.getData() != null) {
                        try {
                            Log.i(TAG, "REQUEST_TAKE_ALBUM : OK");
                            // The gallery image stays where it is as the crop input; only the
                            // output goes to the app's fixed file.
                            File albumFile = createImageFile();
                            photoUri = data.getData();
                            // photoUri, albumUri - content:// 형식
                            albumUri = FileProvider.getUriForFile(this, "com.galrania.auditionm",  albumFile);
                            cropImage();
                        } catch (Exception e) {
                            Log.e(TAG, "CROP_START ERROR : " + e.toString());
                            onStop();
                            finish();
                        }
                    }
                }
                else {
                    onStop();
                    finish();
                }
                break;

            case REQUEST_IMAGE_CROP:
                if(resultCode == RESULT_OK) {
                    Log.i(TAG, "REQUEST_IMAGE_CROP : OK");
                    // albumUri and mCurrentPhotoPath name the same file, so Unity gets the path of
                    // the cropped image.
                    iv_view.setImageURI(albumUri);
                    // This is the only place a result is reported to Unity; a cancel or an error
                    // finishes without any message.
                    SendToUnity(mCurrentPhotoPath);

                    onStop();
                    finish();

                }
                else {
                    Log.e(TAG, "REQUEST_IMAGE_CROP ERROR ");
                    onStop();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void SendToUnity( String a_szPath)
    {
        Log.d(TAG,  "mReciverObjName : "+mReciverObjName+", mReciverMethodName : "+mReciverMethodName +", Path : "+ a_szPath);
        // Calls the method named mReciverMethodName on the Unity object named mReciverObjName,
        // passing the path as its string argument.
        UnityPlayer.UnitySendMessage(mReciverObjName, mReciverMethodName,  a_szPath);
    }
}
