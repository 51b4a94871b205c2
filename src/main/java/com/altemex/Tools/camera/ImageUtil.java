package com.altemex.Tools.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.altemex.R;
import com.altemex.Tools.Util.AppUtils;

import java.io.File;

/**
 * Takes a photo with the camera app into a file of the app's photo folder.
 */
public final class ImageUtil {

    /** Request code of the camera intent. */
    private static final int REQUEST_CAMERA = 5001;

    /** The file the last camera intent writes to. */
    public static String path;
    private static Uri currentUri;

    private ImageUtil() {
    }

    public static void pickImageFromCamera(Activity activity) {
        File file = new File(AppUtils.getSavePath("Photo/") + System.currentTimeMillis() + ".jpg");
        path = file.getAbsolutePath();
        currentUri = FileProvider.getUriForFile(activity, activity.getString(R.string.authorities), file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static Uri getCurrentUri() {
        return currentUri;
    }
}
