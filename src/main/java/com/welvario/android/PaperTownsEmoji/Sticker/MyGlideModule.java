/*
 * Configures Glide to decode every image as ARGB_8888, four bytes per pixel, and registers no
 * extra model loaders.
 */
package com.welvario.android.PaperTownsEmoji.Sticker;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
    	 builder.setDecodeFormat(DecodeFormat.ALWAYS_ARGB_8888);
    }

    /**
     * Left empty, so Glide keeps its default loaders.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
    }

}
