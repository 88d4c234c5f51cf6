// Camera stand-in: the device camera can't be had here. This activity plays the camera app for
// MediaStore.ACTION_IMAGE_CAPTURE, the request ScanScreen sends through
// ActivityResultContracts.TakePicturePreview, and ACTION_IMAGE_CAPTURE with an output Uri (TakePicture, the
// publish form's photo): it answers at once with the picture put in front of it (a Bitmap in the "data"
// extra, as a camera does when no output file is given, or a JPEG written to the output Uri), or
// RESULT_CANCELED when there is none. Nothing else of a camera is stood in for.
package standin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import java.io.OutputStream;

public class CameraStandInActivity extends Activity {
    /** The picture the camera takes next (e.g. a QR card that ProfileQrGenerator made). */
    public static volatile Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap shot = picture;
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (shot == null) {
            setResult(RESULT_CANCELED);
        } else if (output != null) {
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_OK, new Intent().putExtra("data", shot));
        }
        finish();
    }
}
