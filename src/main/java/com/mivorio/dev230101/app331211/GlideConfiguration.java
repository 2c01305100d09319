/*
 * Configures Glide app-wide to prefer ARGB_8888 decoding, four bytes per pixel with an alpha
 * channel, and registers no extra components.
 */
package com.mivorio.dev230101.app331211;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule
{
	@Override
	public final void applyOptions(Context context, GlideBuilder builder)
	{
		builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
	}

	@Override
	public void registerComponents(Context context, Glide glide)
	{
	}
}
