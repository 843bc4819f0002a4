/*
 * Shows remote or local images through Fresco by building a fresh Drawee controller for every
 * request. Each load path gets the builder from getControllerBuilder, which clears settings left
 * by the previous load and hands over the current controller. It then sets the URI or image
 * requests and installs the built controller. Placeholder and scale type go straight to the
 * hierarchy instead.
 */
package com.ss.android.image;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class AsyncImageView extends SimpleDraweeView {
	public AsyncImageView(final Context context, final GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public AsyncImageView(final Context context) {
		super(context);
	}

	public AsyncImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbstractDraweeControllerBuilder getControllerBuilder() {
		// The builder is shared across calls, so reset drops the URI, caller context and listener
		// of the last load, which a later call would otherwise inherit. Passing the old controller
		// lets Fresco reuse it instead of creating a new one.
		final AbstractDraweeControllerBuilder builder = super.getControllerBuilder();
		if (builder instanceof AbstractDraweeControllerBuilder) {
		    builder.reset();
		}
        builder.setOldController(getController());
		return builder;
	}

	public void setUrl(final String url) {
		// A null URL becomes a null Uri, so the built controller has no image to request.
		setImageURI(url == null ? null : Uri.parse(url));
		setVisibility(getVisibility());
	}
	
	@Override
	public void setImageURI(final Uri uri, @Nullable final Object callerContext) {
	    final SimpleDraweeControllerBuilder builder = getControllerBuilder().setCallerContext(callerContext).setUri(uri);
		setController(builder.build());
	}

	public void setImage(final Image image) {
	    setImage(image, null);
	}

	public void setImageForLocal(final Image image, final int oriWidth, final int oriHeight) {
        // The image must be local and both original dimensions positive. Otherwise the call
        // returns without touching the controller, and the previous image stays shown.
        if (image != null && image.isLocal() && oriHeight > 0 && oriWidth > 0) {
            final SimpleDraweeControllerBuilder builder = getControllerBuilder();
            if (builder instanceof AbstractDraweeControllerBuilder) {
                ((AbstractDraweeControllerBuilder)builder)
                .setOldController(getController())
                .setAutoPlayAnimations(true)
                .setFirstAvailableImageRequests(FrescoUtils.createImageRequests(image, oriWidth, oriHeight));
            }
            setController(builder.build());
            setVisibility(getVisibility());
        }
    }

	public void setImage(final Image image, final BaseControllerListener listener) {
	    final SimpleDraweeControllerBuilder builder = getControllerBuilder();
	    // The listener is null when reached through setImage(image). Fresco tries the requests
	    // from FrescoUtils in order and displays the first one available.
	    if (builder instanceof AbstractDraweeControllerBuilder) {
            ((AbstractDraweeControllerBuilder)builder)
                    .setOldController(getController())
                    .setControllerListener(listener)
                    .setAutoPlayAnimations(true)
                    .setFirstAvailableImageRequests(FrescoUtils.createImageRequests(image));
        }
		setController(builder.build());
		setVisibility(getVisibility());
	}

	public void setPlaceHolderImage(final int res) {
		getHierarchy().setPlaceholderImage(res);
	}

	public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
		getHierarchy().setActualImageScaleType(scaleType);
	}
}
