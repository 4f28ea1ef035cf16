package com.peltatra.pro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.aress.permission.handler.PermissionResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peltatra.pro.ApplicationEx;
import com.peltatra.pro.CommonActivity;
import com.peltatra.pro.Constants;
import com.peltatra.pro.Globals;
import com.peltatra.pro.R;
import com.peltatra.pro.models.CustomImage;
import com.peltatra.pro.models.Document;
import com.peltatra.pro.models.ImageResponse;
import com.peltatra.pro.network.ImageSubmissionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the screens that attach pictures or documents: camera, gallery and PDF results come back
 * here and are handed to the hooks below, which each screen overrides as it needs. A profile
 * picture upload (ImageSubmissionService) reports here too, and is then linked to the profile.
 */
public abstract class CommonActivityAttachment extends CommonActivity
        implements ImageSubmissionService.ImageSubmissionListener {

    public static final String FILE_PROVIDER_AUTHORITY = "com.peltatra.pro.fileprovider";
    /** Used both for the CAMERA permission request and for the capture result. */
    public static final int CAPTURE_IMAGE_REQUEST_CODE = 102;
    private static final String KEY_PHOTO_PATH = "photo_path";
    private static final int MAX_IMAGE_SIDE = 1024;
    private static final int JPEG_QUALITY = 80;

    /** The file the camera writes into; kept across a recreation while the camera is open. */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString(KEY_PHOTO_PATH);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PHOTO_PATH, mCurrentPhotoPath);
    }

    /**
     * Asks for the camera permission, then opens the camera on a new file under the app's
     * pictures folder. The result arrives in onActivityResult with CAPTURE_IMAGE_REQUEST_CODE.
     */
    public void takePicture(final Activity activity) {
        requestCameraPermission(CAPTURE_IMAGE_REQUEST_CODE, new PermissionResultListener() {
            @Override
            public void onAllPermissionsGranted(int requestCode, String[] permissions, int[] grantResults) {
                try {
                    File photo = ImageHelper.createFileInSDCard(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                            "IMG_" + System.currentTimeMillis() + ".jpg");
                    mCurrentPhotoPath = photo.getAbsolutePath();
                    Uri photoUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, photo);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, CAPTURE_IMAGE_REQUEST_CODE);
                } catch (IOException | ActivityNotFoundException e) {
                    showMsg(getString(R.string.attachment_camera_unavailable));
                }
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
                showNeedsPermissionSnackbar(R.string.attachment_camera_denied);
            }
        });
    }

    /** Opens the gallery for one or more pictures (PICK_GALLERY_REQUEST_CODE). */
    public void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                Constants.PICK_GALLERY_REQUEST_CODE);
    }

    /**
     * Re-compresses a picture in place: decoded at the smallest power-of-two sample size that
     * brings its longer side to MAX_IMAGE_SIDE or less, then written back as JPEG. A file that is
     * not a picture is left as it is.
     */
    public void saveImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) return;
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), "Cannot compress " + path, e);
        } finally {
            bitmap.recycle();
        }
    }

    /** The picture in the file, or null when it cannot be read or decoded. */
    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CAPTURE_IMAGE_REQUEST_CODE:
                if (mCurrentPhotoPath == null) return;
                saveImage(mCurrentPhotoPath);
                String name = new File(mCurrentPhotoPath).getName();
                setPic(mCurrentPhotoPath);
                submitProfileImage(new Document(name, mCurrentPhotoPath));
                addCustomImage(new CustomImage(mCurrentPhotoPath, name, false, true));
                break;
            case Constants.PICK_GALLERY_REQUEST_CODE:
                addCustomImages(copyToTemp(data, ".jpg", false));
                break;
            case Constants.CHOOSE_PDF_REQUEST_CODE:
                // A PDF is not compressed: it is marked as ready and is uploaded as it is.
                addCustomImages(copyToTemp(data, ".pdf", true));
                break;
        }
    }

    /**
     * Copies each picked document (one in getData, several in getClipData) into the temp folder,
     * so the screens work on plain files.
     */
    private ArrayList<CustomImage> copyToTemp(Intent data, String extension, boolean ready) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<CustomImage> customImages = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String name = "File_" + System.currentTimeMillis() + "_" + i + extension;
            try {
                File file = ImageHelper.createFileInSDCard(ImageHelper.getTempFile(), name);
                try (InputStream in = getContentResolver().openInputStream(uris.get(i));
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                customImages.add(new CustomImage(file.getAbsolutePath(), name, ready, !ready));
            } catch (IOException | RuntimeException e) {
                Log.e(getClass().getSimpleName(), "Cannot copy " + uris.get(i), e);
            }
        }
        return customImages;
    }

    // Hooks for the results above; each screen overrides those it uses.

    public void addCustomImage(CustomImage customImage) {
    }

    public void addCustomImages(ArrayList<CustomImage> customImages) {
    }

    public void setPic(String mCurrentPhotoPath) {
    }

    public void submitProfileImage(Document objDocument) {
    }

    /** Called once an uploaded picture has become the profile's picture. */
    protected void onProfileImageUpdated() {
    }

    /**
     * The upload reply is a list of uploaded files; the first one's server path becomes the
     * profile picture, on the server and then in the local profile.
     */
    @Override
    public void onSuccess(String response) {
        List<ImageResponse> files = new Gson().fromJson(response, new TypeToken<List<ImageResponse>>() {
        }.getType());
        if (files == null || files.isEmpty() || Globals.profile == null) {
            showMsg(Constants.SERVER_ERROR);
            return;
        }
        final String filePath = files.get(0).getValue();
        final long crnId = Globals.profile.getCrnID();
        Call<ResponseBody> call = RetrofitManager.getInstance().getRetrofitInterfaceService()
                .userProfilePicUpdate((int) crnId, filePath);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    ApplicationEx.getInstance().getDatabaseHelper().updateProfileImage(String.valueOf(crnId), filePath);
                    Globals.profile = ApplicationEx.getInstance().getDatabaseHelper().getUserProfile();
                    onProfileImageUpdated();
                } else {
                    showMsg(Constants.SERVER_ERROR);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showMsg(Constants.INTERNET_CONNECTION_FAILURE);
            }
        });
    }

    /** The upload service may report from its worker thread, so the message goes to the UI thread. */
    @Override
    public void onError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMsg(message != null && message.length() > 0 ? message : Constants.SERVER_ERROR);
            }
        });
    }
}
