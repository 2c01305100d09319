package com.mivorio.dev230101.app331211;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Selects PREFER_ARGB_8888, four bytes per pixel, for decoded images.
 */
public class GlideConfiguration implements a
{
	@Override
	public final void a(f_2 context)
	{
		context.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
