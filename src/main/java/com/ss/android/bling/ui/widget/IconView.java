/*
 * Shows an icon tinted with either a color state list or a single color, read from the tintColor
 * attribute. The constructors read the attribute and tint whatever drawable the parent constructor
 * already loaded. setImageResource then runs each new resource through the tint helpers. The state
 * list takes priority over the single color, and a color of 0 means no tint.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.ss.android.common.util.CommonHelpers;

import lorriren.solid.R;

public class IconView extends AppCompatImageView {
    /**
     * Zero means untinted; only read when no state list is set.
     */
    private int tintColor;
    /**
     * When non-null this wins over tintColor everywhere it is checked.
     */
    private ColorStateList tintColorStateList;

    public IconView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Tinting is applied when the resource is loaded, so icons swapped in later match the
        // configured tint.
        if (tintColorStateList != null) {
            setImageDrawable(CommonHelpers.getTintedDrawable(getContext(), tintColorStateList, resId));
        } else if (tintColor != 0) {
            setImageDrawable(CommonHelpers.getTintedDrawable(getContext(), tintColor, resId));
        } else {
            super.setImageResource(resId);
        }
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray attr  = context.obtainStyledAttributes(attributeSet, R.styleable.IconView);
            tintColorStateList = attr.getColorStateList(R.styleable.IconView_tintColor);
            // When no state list resolves, the same attribute is read as a single color,
            // defaulting to 0, which leaves the icon untinted.
            if (tintColorStateList == null) {
                tintColor = attr.getColor(R.styleable.IconView_tintColor, 0);
            }
            // A TypedArray must be recycled once its values are read.
            attr.recycle();
        }

        // Tints the drawable the parent constructor already set from XML, so the first frame shows
        // the tint.
        if (tintColorStateList != null) {
            setImageDrawable(CommonHelpers.tintDrawable(tintColorStateList, getDrawable()));
        } else if (tintColor != 0) {
            setImageDrawable(CommonHelpers.tintDrawable(tintColor, getDrawable()));
        }
    }

    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
        // Retints only the current drawable; a state list, if set, still wins for later
        // setImageResource calls.
        setImageDrawable(CommonHelpers.tintDrawable(tintColor, getDrawable()));
    }
}
