/*
 * Builds one photo page from its argument bundle and keeps the caption on/off flag in that same
 * bundle, so the flag outlives the recreation of both the view and the fragment. On a cache hit
 * ImageLoader's image is set at once; otherwise a ThumbnailLoadTask fills the view later. The host
 * toggles captions through updateCaptionState, and a page that becomes visible applies the stored
 * flag again.
 */
package com.mivorio.dev230101.app331211;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo screen: the photo, its title and its caption, which shows only while the
 * caption state is on.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String ARG_PATH = "path";
	private static final String ARG_TITLE = "title";
	private static final String ARG_CAPTION = "caption";
	// Kept in the arguments so that a recreated page keeps the state it was last handed.
	private static final String ARG_CAPTION_STATE = "captionState";

	private ImageLoader imageLoader;
	private TextView captionView;

	public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionState, ImageLoader imageLoader)
	{
		Bundle args = new Bundle();

		args.putString(ARG_PATH, assetPath);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_CAPTION, caption);
		args.putBoolean(ARG_CAPTION_STATE, captionState);

		PhotoViewerFragment fragment = new PhotoViewerFragment();

		fragment.setArguments(args);
		fragment.imageLoader = imageLoader;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
		Bundle args = getArguments();
		String path = args.getString(ARG_PATH);
		ImageView photo = view.findViewById(R.id.photo);

		// A page that the system recreated was handed no loader.
		if(imageLoader == null)
		{
			imageLoader = ImageLoader.getInstance(getActivity());
		}

		// The tag must name the path before the task starts, because ThumbnailLoadTask shows its
		// result only while the tag still matches.
		photo.setTag(path);

		BitmapDrawable drawable = imageLoader.loadDrawable(path, new ThumbnailLoadTask(photo, path));

		if(drawable != null)
		{
			photo.setImageDrawable(drawable);
		}

		// A long press on the photo opens the activity's context menu.
		getActivity().registerForContextMenu(photo);

		((TextView)view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
		captionView = view.findViewById(R.id.caption);
		captionView.setText(args.getString(ARG_CAPTION));
		// captionView is assigned first so that showCaption's null check lets the initial flag
		// through.
		showCaption();

		return view;
	}

	public void updateCaptionState(boolean captionState, boolean updateView)
	{
		// getArguments is non-null for pages made by newInstance; when updateView is false only
		// the stored flag changes, until the page is shown or rebuilt.
		getArguments().putBoolean(ARG_CAPTION_STATE, captionState);

		if(updateView)
		{
			showCaption();
		}
	}

	// A page that becomes the current one shows the state it was last handed.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		if(isVisibleToUser)
		{
			showCaption();
		}
	}

	private void showCaption()
	{
		// captionView is null before onCreateView, since setUserVisibleHint can arrive earlier; in
		// that case the flag takes effect when the view is created.
		if(captionView != null)
		{
			captionView.setVisibility(getArguments().getBoolean(ARG_CAPTION_STATE) ? View.VISIBLE : View.GONE);
		}
	}
}
