// Stand-in for the Baidu OCR SDK's camera screen (com.baidu.ocr.ui.camera), which is not served. It
// stands in for the camera device: it saves a plain image (a small solid-colour JPEG) to the path
// given in KEY_OUTPUT_FILE_PATH and finishes with RESULT_OK, or RESULT_CANCELED when it cannot.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";

    private static final String TAG = "CameraActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the path is read; the SDK's screen also reads KEY_CONTENT_TYPE to choose the frame
        // it draws.
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        setResult(path != null && savePicture(new File(path)) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static boolean savePicture(File file) {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(file)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "cannot save " + file, e);
            return false;
        } finally {
            picture.recycle();
        }
    }
}
