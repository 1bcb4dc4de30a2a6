/*
 * Extends AsyncImageView with a night-mode color filter, an optional rectangular stroke border,
 * and a rule that can block network image loads off Wi-Fi. setImageURI and setImageWithCallbacks
 * record the candidate URIs in imageUris. setController checks those URIs against the image cache
 * and may swap the requested controller for one with an empty URI. applyAttributes runs from every
 * constructor: it reads the XML attributes, fixes loadAllowed and applies the initial night mode.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.NetworkUtils;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.image.ImageCacheUtils;

import java.util.ArrayList;
import java.util.Collection;

public class NightModeAsyncImageView extends AsyncImageView {
    // Uris of the image being set, checked against the cache before blocking a load on mobile networks.
    private ArrayList<Uri> imageUris = new ArrayList<>();
    /**
     * Fixed at construction: always true in edit mode, otherwise true only when the 4G image
     * setting is on and the network is 4G at that moment.
     */
    private boolean loadAllowed;
    /**
     * When false, setController never replaces the controller; it is true whenever no attribute
     * set is given.
     */
    private boolean useImagePolicy;
    /**
     * Zero means no border, and then onDraw and updateNightMode both skip the border.
     */
    private int borderColor = 0;
    private Paint borderPaint;


    public NightModeAsyncImageView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public NightModeAsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public NightModeAsyncImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        applyAttributes(context, null);
    }

    private void applyAttributes(Context context, AttributeSet attributeSet) {
        boolean isDarkMode;
        if (isInEditMode()) {
            isDarkMode = false;
        } else {
            // Dark mode follows the night bits of the system uiMode; the layout editor always gets
            // light mode.
            int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            isDarkMode = (uiMode == Configuration.UI_MODE_NIGHT_YES);
        }

        if (null != attributeSet) {
            final TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.NightModeAsyncImageView);
            try {
                borderColor = a.getColor(R.styleable.NightModeAsyncImageView_border_color,
                        getResources().getColor(R.color.transparent));
                int padding = a.getDimensionPixelSize(R.styleable.NightModeAsyncImageView_border_padding, 0);
                useImagePolicy = a.getBoolean(R.styleable.NightModeAsyncImageView_useImagePolicy, true);

                final boolean isCircle = a.getBoolean(R.styleable.NightModeAsyncImageView_roundAsCircle, false);

                if (borderColor == 0) {
                    // 如果XML没有定义bordercolor，尝试使用Fresco里的bordercolor属性
                    borderColor = a.getColor(R.styleable.NightModeAsyncImageView_roundingBorderColor, getResources().getColor(R.color.transparent));
                }

                // As with the color, a zero border_padding falls back to the roundingBorderPadding
                // attribute.
                if (padding == 0) {
                    padding = a.getDimensionPixelSize(R.styleable.NightModeAsyncImageView_roundingBorderPadding, 0);
                }

                // Circular images get no border paint and no padding, so onDraw draws nothing over
                // them.
                if (!isCircle) {
                    borderPaint = new Paint();
                    borderPaint.setColor(borderColor);
                    borderPaint.setStrokeWidth(padding);

                    // Padding equal to the stroke width insets the image so that the stroke,
                    // centered on the view edge, does not cover it.
                    setPadding(padding, padding, padding, padding);
                    // so far only support rect border
                    borderPaint.setStyle(Paint.Style.STROKE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Called after the try block so the array is released even when an attribute read
            // throws.
            a.recycle();
        } else {
            useImagePolicy = true;
        }

        loadAllowed = isInEditMode() ? true :
                (AppData.getInstance().getAbSettings().isLoadImage4G()
                        && AppData.getInstance().networkMonitor.networkType == NetworkUtils.NetworkType.MOBILE_4G);

        updateNightMode(isDarkMode);
    }

    @Override
    public final void setImageURI(Uri uri, @Nullable Object callerContext) {
        imageUris.clear();
        imageUris.add(uri);
        super.setImageURI(uri, callerContext);
    }

    @Override
    public final void setImageWithCallbacks(Image image, ControllerListener imageRequest) {
        imageUris.clear();
        // Null items and empty urls are skipped; an image with no usable url leaves imageUris
        // empty, so setController finds no cached URI.
        if (!AppHelpers.isEmpty((Collection) image.url_list)) {
            for (Image.UrlItem urlItem : image.url_list) {
                if (urlItem == null) {
                    continue;
                }
                if (!AppHelpers.isEmpty(urlItem.url)) {
                    imageUris.add(Uri.parse(urlItem.url));
                }
            }
        }
        super.setImageWithCallbacks(image, imageRequest);
    }

    @Override
    public void setController(@Nullable DraweeController draweeController) {
        // The check applies only when the policy is on, the network is not Wi-Fi and loadImagePref
        // equals 2; otherwise the controller passes through unchanged.
        if (useImagePolicy
                && AppData.getInstance().networkMonitor.networkType != NetworkUtils.NetworkType.WIFI
                && AppData.getInstance().loadImagePref == 2) {
            // A single cached URI is enough to keep the requested controller.
            boolean supported = false;
            for (Uri uri : imageUris) {
                if (ImageCacheUtils.isCached(uri)) {
                    supported = true;
                    break;
                }
            }
            // The replacement reuses the current controller and sets an empty URI, so no image is
            // fetched.
            if (!supported && !loadAllowed) {
                draweeController = getControllerBuilder()
                        .setOldController(getController())
                        .setUri("")
                        .build();
            }
        }
        super.setController(draweeController);
    }


    /**
     * Sets or clears the night color filter on the actual image. When a border is configured, the
     * border paint is recolored to ssxinxian1 in both modes and the view is redrawn, replacing the
     * XML border color.
     */
    public final void updateNightMode(boolean isDarkMode) {
        if (isDarkMode) {
            getHierarchy().setActualImageColorFilter(ErrorCodeResolver.getNightColorFilter());
        } else {
            getHierarchy().setActualImageColorFilter((ColorFilter) null);
        }

        if (borderColor != 0 && borderPaint != null) {
            borderPaint.setColor(AppHelpers.getColor(getContext(), R.color.ssxinxian1));
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (borderColor != 0 && borderPaint != null) {
            // Drawn after super.onDraw so the border lies on top of the image.
            canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        }
    }

}
