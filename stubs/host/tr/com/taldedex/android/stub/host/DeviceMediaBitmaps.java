/*
 * Stand-in for the device's media store (MediaStore.Images.Media), which Robolectric does not
 * provide; listed among the shadows in robolectric.properties.
 */
package tr.com.taldedex.android.stub.host;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's media store for the pictures the app reads and shares: getBitmap decodes the picture
 * at the address (Robolectric's own gives a blank 100x100); insertImage keeps the picture in the
 * gallery and gives its address (Robolectric has no media provider), or null, as the device does,
 * when its storage is full (a size known through StatFs, and none of it free).
 */
@Implements(MediaStore.Images.Media.class)
public class DeviceMediaBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream input = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Title and description are dropped here; the platform's insertImage stores them with the
     * image.
     */
    @Implementation
    protected static String insertImage(ContentResolver cr, Bitmap source, String title, String description) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        StatFs space = new StatFs(pictures.getPath());
        if (space.getTotalBytes() > 0 && space.getAvailableBytes() == 0) return null;
        pictures.mkdirs();
        File[] existing = pictures.listFiles();
        int id = existing == null ? 1 : existing.length + 1;
        try (OutputStream out = new FileOutputStream(new File(pictures, id + ".jpg"))) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id;
    }
}
