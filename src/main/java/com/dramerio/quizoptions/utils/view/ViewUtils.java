package com.dramerio.quizoptions.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;

import com.dramerio.quizoptions.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

  /**
   * Retrieve color from a background drawable of a view
   *
   * @param originView origin view
   * @return Color from background drawable
   */
  public static int getViewBackgroundColor(@NonNull View originView) {
    int color = 0;
    Drawable buttonDrawable = originView.getBackground();
    if (buttonDrawable instanceof ColorDrawable) {
      color = ((ColorDrawable) buttonDrawable).getColor();
    }
    return color;
  }

  /**
   * Builds the correct drawable beased on the stars count
   *
   * @param context origin context
   * @param starCount star count for the related mission
   * @return List of drawables that represent the stars drawables correctly
   */
  public static ArrayList<Drawable> getStarsFromCount(Context context, int starCount) {
    Drawable filledStar = context.getResources().getDrawable(R.drawable.ic_star_filled);
    Drawable emptyStar = context.getResources().getDrawable(R.drawable.ic_star_empty);
    return getDrawableListFromCount(starCount, filledStar, emptyStar);
  }

  /**
   * Builds the correct drawable based on the lives count
   *
   * @param context origin context
   * @param lifeCount life count
   * @return List of drawables that represent the lives drawables correctly
   */
  public static ArrayList<Drawable> getLivesFromCount(Context context, int lifeCount) {
    Drawable filledLife = context.getResources().getDrawable(R.drawable.ic_life_filled);
    Drawable emptyLife = context.getResources().getDrawable(R.drawable.ic_life_empty);
    return getDrawableListFromCount(lifeCount, filledLife, emptyLife);
  }

  /**
   * Get list of drawables based on the star count number and the drawables that should be used
   *
   * @param count stars count
   * @param filledStar filled star
   * @param emptyStar empty star
   * @return List of drawables based on parameters
   */
  private static ArrayList<Drawable> getDrawableListFromCount(
      int count,
      Drawable filledStar,
      Drawable emptyStar) {
    // The list always holds three entries for counts 0 to 3: filled icons first, then empty ones.
    ArrayList<Drawable> drawableList = new ArrayList<>(3);

    // Counts outside 0 to 3 give an empty list rather than three icons.
    switch (count) {
      case 3:
        // The same Drawable instance is added more than once, so a change of state or bounds on
        // one entry affects all of them.
        drawableList.add(filledStar);
        drawableList.add(filledStar);
        drawableList.add(filledStar);
        break;
      case 2:
        drawableList.add(filledStar);
        drawableList.add(filledStar);
        drawableList.add(emptyStar);
        break;
      case 1:
        drawableList.add(filledStar);
        drawableList.add(emptyStar);
        drawableList.add(emptyStar);
        break;
      case 0:
        drawableList.add(emptyStar);
        drawableList.add(emptyStar);
        drawableList.add(emptyStar);
        break;
    }

    return drawableList;
  }

  /**
   * Method to convert a DP unit to pixel
   */
  public static int dpToPx(Context context, int dp) {
    DisplayMetrics displayMetrics =
        context.getResources().getDisplayMetrics();
    // This scales by xdpi, the physical horizontal density, not by the density bucket. For example
    // 10 dp at xdpi 320 gives round(10 * 320 / 160) = 20 px.
    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    return px;
  }

  /**
   * Get selected background drawable
   *
   * @param context origin context
   * @return selected background color
   */
  public static Drawable getSelectedItemDrawable(Context context) {
    Drawable drawable = null;

    // Below Lollipop no drawable is loaded and null is returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int[] attrs = { R.attr.selectableItemBackground };
      TypedArray ta = context.obtainStyledAttributes(attrs);
      drawable = ta.getDrawable(0);
      ta.recycle();
    }

    return drawable;
  }

  /**
   * Get a list of drawable resource ids by a given prefix
   *
   * @param resourceClass drawable.class
   * @param prefix prefix used to get only a set of drawables from a given prefix
   * @return All the drawables IDs with the given prefix
   */
  public static List<Integer> getResourcesIdsStartingWith(Class resourceClass, String prefix) {
    // getFields returns only public fields, in no fixed order, so the order of the returned ids is
    // not guaranteed.
    Field[] drawables = resourceClass.getFields();

    List<Integer> resourcesIds = new ArrayList<>();
    for (Field field : drawables) {
      String fieldName = field.getName();
      if (fieldName.startsWith(prefix)) {
        try {
          // The fields are static, so no instance is passed to getInt.
          int currentId = field.getInt(null);
          resourcesIds.add(currentId);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }

    return resourcesIds;
  }

  /**
   * @param prefix String used to get the desired drawables
   * @return List of drawables that starts with the given prefix
   */
  public static List<Integer> buildDrawableIDsArrayListFromPrefix(String prefix) {
    return getResourcesIdsStartingWith(R.drawable.class, prefix);
  }

  /**
   * Returns a given drawable from the given list based on the position argument of the method
   *
   * @param drawableIDList Array from where the drawable should be retrieved
   * @param position Position of the respective drawable on the list
   * @return The desired drawable
   */
  public static Integer getCorrespondingDrawable(List<Integer> drawableIDList,
      int position) {
    Integer drawableID;
    int drawableListSize = drawableIDList.size();
    // position is 1-based. With size 4, position 4 gives index 3 and position 6 gives index (6 -
    // 1) % 4 = 1. Position 0 or below throws, and so does an empty list.
    if (position <= drawableListSize) {
      drawableID = drawableIDList.get(position - 1);
    } else {
      // wrap around the list for positions beyond its size
      int index = (position - 1) % drawableListSize;
      drawableID = drawableIDList.get(index);
    }
    return drawableID;
  }
}
