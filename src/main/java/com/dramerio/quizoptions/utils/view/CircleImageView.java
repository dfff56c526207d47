package com.dramerio.quizoptions.utils.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView drawn as a circle, on the de.hdodenhof circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    /**
     * Only the code and layout constructors; there is no default-style one.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
