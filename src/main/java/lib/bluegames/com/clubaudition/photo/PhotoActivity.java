package lib.bluegames.com.clubaudition.photo;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.galrania.auditionm.R;

import java.io.File;
import java.net.URLConnection;
import java.util.Arrays;

/**
 * Shows the pictures of the shared Pictures folder, newest first, one at a time. A tap shows the
 * next one; past the last one, or when there is none, the screen closes.
 */
public class PhotoActivity extends Activity {
    private File[] mPhotos;
    private int mIndex = -1;
    ImageView iv_photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        File[] photos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles(
                f -> f.isFile() && String.valueOf(URLConnection.guessContentTypeFromName(f.getName())).startsWith("image/"));
        mPhotos = photos == null ? new File[0] : photos;
        Arrays.sort(mPhotos, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));

        iv_photo = findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        showNext();
    }

    private void showNext() {
        if (++mIndex >= mPhotos.length) {
            finish();
            return;
        }
        iv_photo.setImageBitmap(BitmapFactory.decodeFile(mPhotos[mIndex].getPath()));
    }
}
