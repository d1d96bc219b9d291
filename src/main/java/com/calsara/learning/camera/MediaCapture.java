/*
 * Starts an image capture either from the camera or from the gallery, depending on the source
 * stored by setSource, which must be called before capturePhoto. The gallery path only launches a
 * picker. The camera path first checks that some app can handle the capture intent, then creates
 * an empty temp JPEG and passes its FileProvider content URI to the camera as the output location.
 * That URI is kept in photoURI so the caller can read the saved photo through getPhotoUri once the
 * result arrives. Each request code is the enum ordinal, so a result handler can tell the two
 * sources apart.
 */
package com.calsara.learning.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaCapture {
    /**
     * Null until setSource is called.
     */
    private MEDIA_SOURCE source;
    /**
     * Set only when a camera intent is launched, so gallery picks leave the previous camera URI in
     * place.
     */
    private Uri photoURI;

    public void setSource(MEDIA_SOURCE source) {
        this.source = source;
    }

    /**
     * capture photo from either camera or gallery
     *
     * @param activity - parent activity
     */
    public void capturePhoto(Activity activity) {
        // Any value other than CAMERA takes the gallery branch, including null when setSource was
        // never called.
        if (source == MEDIA_SOURCE.CAMERA) {
            dispatchTakePictureIntent(activity);
        } else {
            selectPicFromGallery(activity);
        }
    }

    private void selectPicFromGallery(Activity activity) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // Request code 1 (GALLERY's ordinal), distinct from the camera's 0.
        activity.startActivityForResult(photoPickerIntent, MEDIA_SOURCE.GALLERY.ordinal());
    }

    private File createImageFile(Activity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // createTempFile inserts a unique generated part between prefix and suffix, so two
        // captures in the same second still get different files.
        return File.createTempFile(imageFileName, ".jpg",
                activity.getExternalFilesDir("MyPal_Pictures"));
    }

    private void dispatchTakePictureIntent(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // On failure the error is only logged and photoFile stays null, so no intent
                // starts and capturePhoto returns without any signal to the caller.
                photoFile = createImageFile(activity);
            } catch (IOException ex) {
                Log.e("MediaCapture", "error creating temp image file ", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared by the app, otherwise
                // getUriForFile throws IllegalArgumentException.
                photoURI = FileProvider.getUriForFile(activity,
                        "com.calsara.android.fileprovider",
                        photoFile);
                // The camera app writes the full image to this URI, so the caller should read the
                // photo from getPhotoUri rather than from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                takePictureIntent.putExtra("photo-uri", photoURI);
                activity.startActivityForResult(takePictureIntent, MEDIA_SOURCE.CAMERA.ordinal());
            }
        }
    }

    public Uri getPhotoUri() {
        return photoURI;
    }

    /**
     * Ordinals double as request codes (CAMERA 0, GALLERY 1), so reordering the constants changes
     * the codes that result handlers see.
     */
    public enum MEDIA_SOURCE {
        CAMERA, GALLERY
    }
}
