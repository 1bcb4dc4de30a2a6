/*
 * Displays remote or local images in a Fresco SimpleDraweeView. Every constructor gives the
 * hierarchy a 200 ms fade. Each loading method gets a reset controller builder from
 * getControllerBuilder, fills it, builds a controller and installs it with setController,
 * replacing the previous one. setUrl goes through setImageURI, while setImage,
 * setImageWithCallbacks and setLocalImage build their requests from an Image through
 * ImageRequestFactory.
 */
package com.ss.android.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class AsyncImageView extends SimpleDraweeView {



	public AsyncImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        initHierarchy();
    }

    public AsyncImageView(Context context) {
        super(context);
        initHierarchy();
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHierarchy();
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHierarchy();
    }

    /**
     * Called from every constructor; the fade duration is given in milliseconds and is set only
     * when a hierarchy exists.
     */
    private void initHierarchy() {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (hierarchy != null) {
            hierarchy.setFadeDuration(200);
        }
    }

    @Override
    public AbstractDraweeControllerBuilder getControllerBuilder() {
        // The builder is reset first so that no listener, caller context or requests left on it
        // from an earlier use carry into the new controller.
        AbstractDraweeControllerBuilder builder = super.getControllerBuilder();
        if (builder instanceof AbstractDraweeControllerBuilder) {
            builder.reset();
        }
        // Passing the current controller lets Fresco reuse it where it can, instead of always
        // creating a new one.
        builder.setOldController(getController());
        return builder;
    }

    public void setUrl(String url) {
        // A null url becomes a null Uri, which builds a controller with no image request, so the
        // view is left without an actual image.
        setImageURI(url == null ? null : Uri.parse(url));
        setVisibility(getVisibility());
    }

    @Override
    public void setImageURI(Uri uri, @Nullable Object callerContext) {
        // Overridden so that loads by URI also go through the reset builder from
        // getControllerBuilder.
        setController(getControllerBuilder().setCallerContext(callerContext).setUri(uri).build());
    }

    public void setImage(Image image) {
        setImageWithCallbacks(image, null);
    }

    public final void setLocalImage(Image imageInfo, int aimWidth, int aimHeight) {
        if (imageInfo != null) {
            // Nothing happens unless the image has a non-empty local_uri and both target sizes are
            // positive; for example, aimWidth 0 leaves the current image in place.
            if (imageInfo.isLocal() && aimHeight > 0 && aimWidth > 0) {
                AbstractDraweeControllerBuilder builder = getControllerBuilder();
                if (builder instanceof AbstractDraweeControllerBuilder) {
                    builder.setOldController(getController()).setAutoPlayAnimations(true).setFirstAvailableImageRequests(ImageRequestFactory.createRequests(imageInfo,aimWidth, aimHeight));
                }
                setController(builder.build());
                setVisibility(getVisibility());
            }
        }
    }

    public void setImageWithCallbacks(Image image, ControllerListener callback) {
        AbstractDraweeControllerBuilder builder = getControllerBuilder();

        if (builder instanceof AbstractDraweeControllerBuilder) {
            // Animated images start playing on their own, and the requests are tried in order,
            // with the first one available being shown. A null callback, as passed by setImage,
            // adds no listener.
            builder.setOldController(getController()).setControllerListener(callback).setAutoPlayAnimations(true).setFirstAvailableImageRequests(ImageRequestFactory.createRequests(image));
        }
        setController(builder.build());
        setVisibility(getVisibility());
    }

    public void setPlaceHolderImage(int resId) {
        getHierarchy().setPlaceholderImage(resId);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType){
        getHierarchy().setActualImageScaleType(scaleType);
    }

}
