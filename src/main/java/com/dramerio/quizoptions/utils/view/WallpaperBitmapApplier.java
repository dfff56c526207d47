package com.dramerio.quizoptions.utils.view;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * This class is responsible for applying a given bitmap to the system wallpaper
 */
public class WallpaperBitmapApplier {

  /**
   * This holds the most recent applier so that a newer call can stop the older one from writing
   * the wallpaper.
   */
  private static WallpaperBitmapApplier lastApplier;

  /**
   * These are shared by every apply call, so the crops that use the matrix and canvas take turns.
   * The handler is bound to the looper of the thread that loaded the class.
   */
  private static Handler handler = new Handler();
  private static Matrix matrix = new Matrix();
  private static Canvas canvas = new Canvas();
  private Bitmap bitmap;
  private WallpaperManager wallpaperManager;
  private int requiredHeight;
  private int requiredWidth;
  private OnFinishListener listener;
  private boolean executeApply;
  private DisplayMetrics displayMetrics;
  private WallpaperType type;

  private WallpaperBitmapApplier() {
  }

  /**
   * Apply given image from a file path
   *
   * @param context origin context
   * @param imagePath target image path
   * @param type type of destination
   * @param listener completion listener
   */
  public static void apply(final Context context,
      final String imagePath,
      final WallpaperType type,
      final OnFinishListener listener) {
    // Setting executeApply to false on the older applier makes its apply step skip setBitmap; only
    // the listener is still notified.
    cancelLastApplier();

    Thread thread = new Thread() {
      @Override
      public void run() {
        super.run();

        final WallpaperBitmapApplier wallpaperBitmapApplier =
            getWallpaperBitmapApplier(context, type, listener);

        lastApplier = wallpaperBitmapApplier;
        wallpaperBitmapApplier.bitmap =
            BitmapUtils.decodeSampledBitmapFromPath(imagePath,
                wallpaperBitmapApplier.requiredWidth,
                wallpaperBitmapApplier.requiredHeight);

        wallpaperBitmapApplier.bitmap = centerCropWallpaper(wallpaperBitmapApplier);

        apply(wallpaperBitmapApplier);
        finishApply(wallpaperBitmapApplier);
      }
    };
    // Decoding and setting the wallpaper run on the new thread, so the caller is not blocked.
    thread.start();
  }

  /**
   * Apply given image from a target resource
   *
   * @param context origin context
   * @param resourcesTarget target resource
   * @param resourceId target resource id
   * @param type type of destination
   * @param listener completion listener
   */
  public static void apply(final Context context,
      final Resources resourcesTarget,
      final int resourceId,
      final WallpaperType type,
      final OnFinishListener listener) {
    cancelLastApplier();

    Thread thread = new Thread() {
      @Override
      public void run() {
        super.run();

        final WallpaperBitmapApplier wallpaperBitmapApplier =
            getWallpaperBitmapApplier(context, type, listener);

        lastApplier = wallpaperBitmapApplier;
        wallpaperBitmapApplier.bitmap =
            BitmapUtils.decodeSampledBitmapFromResource(resourcesTarget,
                resourceId,
                wallpaperBitmapApplier.requiredWidth,
                wallpaperBitmapApplier.requiredHeight);

        wallpaperBitmapApplier.bitmap = centerCropWallpaper(wallpaperBitmapApplier);

        apply(wallpaperBitmapApplier);
        finishApply(wallpaperBitmapApplier);
      }
    };
    thread.start();
  }

  /**
   * Sets basic wallpaper configuration
   *
   * @param context origin context
   * @param type wallpaper type
   * @param listener finish callback listener
   */
  private static WallpaperBitmapApplier getWallpaperBitmapApplier(final Context context,
      final WallpaperType type,
      final OnFinishListener listener) {
    final WallpaperBitmapApplier wallpaperBitmapApplier = new WallpaperBitmapApplier();
    wallpaperBitmapApplier.type = type;
    wallpaperBitmapApplier.listener = listener;
    wallpaperBitmapApplier.wallpaperManager = WallpaperManager.getInstance(context);

    // the size of the image
    wallpaperBitmapApplier.requiredWidth =
        wallpaperBitmapApplier.wallpaperManager.getDesiredMinimumWidth();
    wallpaperBitmapApplier.requiredHeight =
        wallpaperBitmapApplier.wallpaperManager.getDesiredMinimumHeight();
    // Zero or negative means the WallpaperManager gives no preferred size, so the display size is
    // used instead, or 400 by 800 if there is no WindowManager.
    if (wallpaperBitmapApplier.requiredWidth <= 0
        || wallpaperBitmapApplier.requiredHeight <= 0) {
      @SuppressWarnings("ConstantConditions")
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

      if (windowManager != null) {
        Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        wallpaperBitmapApplier.requiredWidth = size.x;
        wallpaperBitmapApplier.requiredHeight = size.y;
      } else {
        // default settings if null pointer
        wallpaperBitmapApplier.requiredWidth = 400;
        wallpaperBitmapApplier.requiredHeight = 800;
      }
    }

    wallpaperBitmapApplier.executeApply = true;
    wallpaperBitmapApplier.displayMetrics = context.getResources().getDisplayMetrics();
    return wallpaperBitmapApplier;
  }

  /**
   * Applies the wallpaper
   *
   * @param wallpaperBitmapApplier applier to do the operation
   */
  private static void apply(WallpaperBitmapApplier wallpaperBitmapApplier) {
    // apply image
    if (wallpaperBitmapApplier.executeApply) {
      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          int flags;
          switch (wallpaperBitmapApplier.type) {
            case SYSTEM:
              flags = WallpaperManager.FLAG_SYSTEM;
              break;
            case LOCK_SCREEN:
              flags = WallpaperManager.FLAG_LOCK;
              break;
            case SYSTEM_AND_LOCK_SCREEN:
              // The FLAG values are separate bits, so adding them here gives the same result as
              // OR-ing them.
              flags = WallpaperManager.FLAG_SYSTEM + WallpaperManager.FLAG_LOCK;
              break;
            default:
              flags = WallpaperManager.FLAG_SYSTEM + WallpaperManager.FLAG_LOCK;
              break;
          }
          // The null crop hint applies the whole bitmap, and true allows a backup.
          wallpaperBitmapApplier.wallpaperManager.setBitmap(wallpaperBitmapApplier.bitmap,
              null, true, flags);
        } else {
          wallpaperBitmapApplier.wallpaperManager.setBitmap(wallpaperBitmapApplier.bitmap);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Crop the wallpaper to have avoid not filling the screen with bitmap
   *
   * @param wallpaperBitmapApplier wallpaper
   * @return cropped bitmap wallpaper
   */
  private static synchronized Bitmap centerCropWallpaper(WallpaperBitmapApplier wallpaperBitmapApplier) {
    Bitmap result;
    Bitmap src = wallpaperBitmapApplier.bitmap;

    try {
      final int width = src.getWidth();
      final int height = src.getHeight();

      // The image is scaled to the required height while keeping its aspect ratio. sx therefore
      // equals sy apart from the int truncation of the width.
      final float ratio = (float) wallpaperBitmapApplier.requiredHeight / height;
      final int scaleWidthFinal = (int) (width * ratio);
      final int scaleHeightFinal = (int) (height * ratio);

      final int deviceWidth = wallpaperBitmapApplier.displayMetrics.widthPixels;
      // cutX is the offset that centres the device width. For example, a 2000 px scaled width on a
      // 1080 px device gives cutX = 1000 - 540 = 460.
      final int cutX = (scaleWidthFinal / 2) - (deviceWidth / 2);

      float sx = (float) scaleWidthFinal / width;
      float sy = (float) wallpaperBitmapApplier.requiredHeight / height;

      matrix.reset();
      matrix.setScale(sx, sy);
      matrix.postTranslate(-cutX, 0);

      // The bitmap is as wide as the device, so cutX is trimmed on each side. If the scaled image
      // is narrower than the device, cutX is negative and the image is centred in the wider
      // bitmap.
      result = Bitmap.createBitmap(deviceWidth, scaleHeightFinal,
          Bitmap.Config.ARGB_8888);
      canvas.setBitmap(result);

      canvas.drawBitmap(src, matrix, null);
    } catch (Exception e) {
      e.printStackTrace();
      result = src;
    }
    return result;
  }

  /**
   * Post the finish callback through the shared handler
   *
   * @param wallpaperBitmapApplier used to trigger the finish apply
   */
  private static void finishApply(final WallpaperBitmapApplier wallpaperBitmapApplier) {
    // The listener runs on the handler's thread, even when the apply was cancelled or failed.
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (wallpaperBitmapApplier.listener != null) {
          wallpaperBitmapApplier.listener.onFinish();
        }
      }
    });
  }

  private static void cancelLastApplier() {
    if (lastApplier != null) {
      lastApplier.executeApply = false;
      lastApplier = null;
    }
  }

  public enum WallpaperType {
    SYSTEM,
    LOCK_SCREEN,
    SYSTEM_AND_LOCK_SCREEN
  }

  /**
   * Completion callback for a wallpaper apply.
   */
  public interface OnFinishListener {
    /**
     * Called after the wallpaper apply is fired, posted through the class handler.
     */
    void onFinish();
  }
}
