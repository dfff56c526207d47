package com.dramerio.quizoptions.utils.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.dramerio.quizoptions.utils.AppConstants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.Callable;

import io.reactivex.Single;

/**
 * Builds wallpaper bitmaps from their URLs and keeps them as JPEG files, either in the public
 * pictures folder or in the app's private files. A failure carries one of AppConstants' error
 * codes as its message.
 */
public class ImageManipulator {

    public enum StorageType {
        PUBLIC,
        PRIVATE
    }

    /**
     * Holds no state, so one shared instance serves all callers.
     */
    private static final ImageManipulator ourInstance = new ImageManipulator();

    public static ImageManipulator getInstance() {
        return ourInstance;
    }

    private ImageManipulator() {
    }

    public Single<Boolean> checkIfPhotoExists(final Context context, final String fileName, final StorageType storageType) {
        // The check runs on subscription, on whatever scheduler the caller picks.
        return Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only existence is checked, so a partly written file also counts.
                return new File(getFilePath(context, storageType, fileName)).exists();
            }
        });
    }

    public String getFilePath(Context context, StorageType storageType, String fileName) {
        return new File(getDirectory(context, storageType), fileName).getAbsolutePath();
    }

    /**
     * Loads the image through Picasso, which must not run on the main thread.
     */
    public Single<SoftReference<Bitmap>> createBitmapFromUrl(final Context context, final String url) {
        return Single.fromCallable(new Callable<SoftReference<Bitmap>>() {
            @Override
            public SoftReference<Bitmap> call() throws Exception {
                try {
                    // The soft reference lets the garbage collector free the bitmap under memory
                    // pressure before it is saved.
                    return new SoftReference<>(Picasso.get().load(url).get());
                } catch (Exception e) {
                    // Any load failure, a bad URL included, gets a code from connectivity; with a
                    // working network that is GENERIC_ERROR_CODE.
                    throw new Exception(getConnectionErrorCode(context), e);
                }
            }
        });
    }

    /**
     * Emits the path of the saved file.
     */
    public Single<String> saveBitmapToStorage(final Context context, final SoftReference<Bitmap> bitmapReference,
                                              final String fileName, final StorageType storageType) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Bitmap bitmap = bitmapReference.get();
                if (bitmap == null) {
                    // The bitmap was already collected through its soft reference.
                    throw new Exception(AppConstants.GENERIC_ERROR_CODE);
                }
                File directory = getDirectory(context, storageType);
                // If the folder cannot be made, opening the file throws and the generic code
                // follows.
                directory.mkdirs();
                // A file of the same name is overwritten.
                File file = new File(directory, fileName);
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    // Quality 100 is the best JPEG quality and the largest file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } catch (IOException e) {
                    throw new Exception(AppConstants.GENERIC_ERROR_CODE, e);
                }
                return file.getAbsolutePath();
            }
        });
    }

    private File getDirectory(Context context, StorageType storageType) {
        if (storageType == StorageType.PUBLIC) {
            // Writing here needs the storage permission PermissionManager asks for; the private
            // files folder needs none.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
        return context.getFilesDir();
    }

    /**
     * Tells from the platform's connectivity state, without contacting any host, why an image
     * could not be had: no network, a network that the platform has not found working, or else a
     * generic error.
     */
    private String getConnectionErrorCode(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo == null || !networkInfo.isConnected()) {
            return AppConstants.INTERNET_DISCONNECTED;
        }
        // getActiveNetwork needs API 23; below that, a connected network gives the generic code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return AppConstants.INTERNET_CONNECTED_INACTIVE_CONNECTION;
            }
        }
        return AppConstants.GENERIC_ERROR_CODE;
    }
}
