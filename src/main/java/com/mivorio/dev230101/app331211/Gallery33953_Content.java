/*
 * Shows the bundled photos in a swipeable pager, one PhotoViewerFragment per entry of the photo
 * files array, and lets the user toggle captions, share a photo or set it as wallpaper. The
 * adapter keeps weak references to the pages it has created, so the captions menu action can push
 * the new caption state to every live page, and page callbacks reapply it as the user scrolls. A
 * wallpaper request goes through checkStoragePermission, which either asks for write permission
 * (answered in onRequestPermissionsResult) or calls setAsWallpaper at once. setAsWallpaper either
 * streams the asset straight to WallpaperManager, or copies it to external storage with saveImage,
 * looks up its MediaStore Uri and offers an attach-data chooser. Sharing copies the asset into the
 * app's files directory and sends it through a file provider Uri, and a wallpaper-changed receiver
 * shows a success toast only while wallpaperPending is set.
 */
package com.mivorio.dev230101.app331211;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery33953_Content extends MivorioActivity
	implements ViewPager.OnPageChangeListener
{
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * Set to -1 and not read or changed anywhere in this class.
	 */
	int lastPosition = -1;
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	private boolean wallpaperEnabled = !MarketUtils.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears wallpaper changes
	 * while this activity exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Raised just before this activity writes a wallpaper and lowered by the receiver's toast or
	 * by a failed write, so a wallpaper change made elsewhere shows no toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption visibility shared by every page; it starts from captionsEnabled and is later
	 * replaced by the saved "CaptionState" value or by the captions menu toggle.
	 */
	private boolean captionState = captionsEnabled;
	private ImageLoader imageLoader = null;
	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
	/**
	 * Set to 2 in checkStoragePermission, matching the case 2 handled in
	 * onRequestPermissionsResult.
	 */
	private int storagePermissionRequestCode;

	public Gallery33953_Content()
	{

	}

	private Uri saveImage(int viewIndex, boolean makeWallpaper)
	{
		String photoFile = getPhotoPath(viewIndex);
		String baseName;
		String extension = ".jpg";

		if(photoFile != "")
		{
			Uri assetUri = Uri.parse(photoFile);

			if(assetUri != null)
			{
				// The last path segment is the asset's file name, so
				// "Gallery33953/gallery_0/sea.png" gives the base name "sea.png" and the extension
				// ".png".
				extension = assetUri.getLastPathSegment();
				baseName = extension;
				extension = extension.substring(extension.lastIndexOf("."));

				if(makeWallpaper)
				{
					if(baseName != null && !"".equals(baseName))
					{
						extension = baseName.substring(baseName.lastIndexOf("."));
					}
					else
					{
						extension = ".jpg";
					}

					// Wallpaper copies are named "wallpaper" plus the asset's extension, so
					// repeated saves give wallpaper.png, wallpaper1.png, wallpaper2.png and so on.
					baseName = "wallpaper";
				}
				else
				{
					if(baseName == null || "".equals(baseName))
					{
						baseName = "image";
						extension = ".jpg";
					}
				}
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}

		File targetFile;

		// From FROYO onward the subfolder goes under the public pictures directory; on older
		// versions the same path is built by hand from the storage root.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Yin Yang Wallpapers");
		}
		else
		{
			String picturesPath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Yin Yang Wallpapers";

			targetFile = new File(picturesPath);
		}

		if(!targetFile.exists())
		{
			// Creates the subfolder and any missing parent folders before the unique name is
			// searched for in it.
			targetFile.mkdirs();
		}

		String targetFileName = targetFile.getAbsolutePath();

		if(targetFileName != null)
		{
			targetFileName = buildUniqueFileUri(targetFileName, baseName, extension);
		}

		Uri targetUri = null;

		if(targetFileName != null)
		{
			targetUri = Uri.parse(targetFileName);

			if(targetUri != null)
			{
				targetFile = new File(targetUri.getPath());
			}
			else
			{
				targetFile = null;
			}
		}
		else
		{
			targetFile = null;
		}

		if(targetFile != null)
		{
			try
			{
				// openFd needs the asset stored uncompressed; otherwise it throws IOException,
				// which is logged here, and a partial copy is removed.
				copyAssetToFile(getResources().getAssets().openFd(photoFile), targetFile);
				// The scan request adds the new file to MediaStore, which getMediaUri then queries
				// by path.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				// Removes whatever part of the file was written before the copy failed.
				targetFile.delete();
			}
		}

		return targetUri;
	}

	/**
	 * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
	 * its content Uri with the row id appended, for example id 42 gives the images Uri plus "/42".
	 * If no row matches but the file exists, a row holding only that path is inserted and its Uri
	 * returned; if the file does not exist the result is null. The cursor is closed on every
	 * branch.
	 */
	private static Uri getMediaUri(Context context, File file)
	{
		final String filePath = file.getAbsolutePath();
		final Cursor cursor = context.getContentResolver().query(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			new String[] { MediaStore.Images.Media._ID },
			MediaStore.Images.Media.DATA + "=? ",
			new String[] { filePath }, null);

		if(cursor != null && cursor.moveToFirst())
		{
			final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		}
		else if(file.exists())
		{
			if(cursor != null)
			{
				cursor.close();
			}

			final ContentValues values = new ContentValues();

			values.put(MediaStore.Images.Media.DATA, filePath);

			return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		else
		{
			if(cursor != null)
			{
				cursor.close();
			}

			return null;
		}
	}

	private static String buildUniqueFileUri(String basePath, String baseName, String extension)
	{
		int inc = 0;
		String fileName = baseName + extension;
		File file = new File(basePath, fileName);

		while(file.exists())
		{
			inc++;
			fileName = baseName + inc + extension;
			file = new File(basePath, fileName);
		}

		return "file://" + basePath + File.separator + fileName;
	}

	/**
	 * Runs setAsWallpaper on the current page straight away when write permission is already held;
	 * otherwise the call ends here and setAsWallpaper runs later only if
	 * onRequestPermissionsResult reports a grant.
	 */
	private void checkStoragePermission()
	{
		storagePermissionRequestCode = 2;

		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Permission is not granted
			// Should we show an explanation?
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.
				showDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The same listener is attached to both dialog buttons, so only the
							// positive button goes on to request the permission.
							if(which == DialogInterface.BUTTON_POSITIVE)
							{
								ActivityCompat.requestPermissions(Gallery33953_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
							}
						}
					});
			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
			}
		}
		else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * instantiateItem returns the fragment already held for that position or creates one, which
	 * also records it in the adapter's pages map. The range check makes calls for positions
	 * outside the pager, such as position + 1 on the last page, do nothing.
	 */
	private void updateFragment(int index, boolean captionState, boolean updateView)
	{
		if(index >= 0 && index < pagerAdapter.getCount())
		{
			PhotoViewerFragment pvf = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);

			if(pvf != null)
			{
				pvf.updateCaptionState(captionState, updateView);
			}
		}
	}

	/**
	 * Copies the asset into targetFile in 8 KB chunks until read returns -1, then closes both
	 * streams in the finally block. Any IOException is printed and rethrown so saveImage can
	 * delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetFile, File targetFile) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;

		try
		{
			byte[] buffer = new byte[8192];

			is = new BufferedInputStream(assetFile.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(targetFile));

			int input;

			while((input = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, input);

			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		finally
		{
			try
			{
				if(is != null)
				{
					is.close();
				}

				if(os != null)
				{
					os.close();
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	// Shows the message with the listener attached to both dialog buttons.
	private void showDialog(String message, DialogInterface.OnClickListener listener)
	{
		new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	}

	/**
	 * Reacts only when wallpaperPending is set and then lowers it, so each wallpaper request made
	 * here gives at most one success toast.
	 */
	final class WallpaperReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Builds a PhotoViewerFragment for each photo and keeps a position-to-fragment map that lets
	 * the activity reach pages that are still alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references keep the map from holding fragments alive after the pager has released
		 * them; onOptionsItemSelected reads this map when captions are toggled.
		 */
		Map<Integer, WeakReference<Fragment>> pages = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			// Clearing the reference, while leaving the key in place, makes later lookups of this
			// position yield null until the page is created again.
			super.destroyItem(container, position, object);

			Integer key = position;
			WeakReference<Fragment> pageRef = pages.get(key);

			if(pageRef != null)
			{
				pageRef.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// The page count is the length of the photo files array, the same array that getItem
			// and getPhotoPath index.
			return getResources().getStringArray(R.array.Gallery33953_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position)
		{
			Fragment result = null;
			Resources res = getResources();

			if(res != null)
			{
				String[] files = res.getStringArray(R.array.Gallery33953_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery33953_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery33953_photo_captions);

				// The titles and captions arrays are indexed with the same position as the files
				// array, so each must have at least as many entries as there are files.
				if(files != null && titles != null && captions != null)
				{
					String path = "Gallery33953/gallery_0/" + files[position];

					// New pages are created with the current captionState, so pages built after a
					// toggle already show the new setting.
					result = PhotoViewerFragment.newInstance(path, titles[position], captions[position], captionState, imageLoader);
				}
			}

			return result;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			// The base adapter returns the fragment it already holds for this position or builds
			// one through getItem; the map entry is then replaced with a reference to that
			// fragment.
			Object obj = super.instantiateItem(container, position);
			Integer key = position;

			if(obj != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
				WeakReference<Fragment> pageRef = pages.get(key);

				if(pageRef != null)
				{
					pageRef.clear();
				}

				pages.put(key, new WeakReference<Fragment>(fragment));
			}

			return obj;
		}
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery33953_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Turns either unpinned detail style into its pinned counterpart and passes any other style
	 * through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int result = super.getDetailOverridesResId();

		if(result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
		{
			result = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if(result == R.style.DetailOverrides_UnpinnedNoImage)
		{
			result = R.style.DetailOverrides_PinnedNoImage;
		}

		return result;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		// The parent screen counts as reachable only when the theme helper reports the "material"
		// theme.
		return themeHelper.hasTheme(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Context menu items are told apart by group id, matching onCreateContextMenu: 1 sets the
	 * wallpaper and 3 shares. Group 2 does nothing, and any other group goes to the superclass.
	 * Handled groups return true even when wallpaper or sharing is off or no share chooser could
	 * be built.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int index = pager.getCurrentItem();

		if(index != -1)
		{
			switch(item.getGroupId())
			{
				case 1:

					if(wallpaperEnabled)
					{
						checkStoragePermission();
					}

					return true;

				case 2:
					break;

				case 3:

					if(shareEnabled)
					{
						Intent chooser = createShareChooser(index);

						if(chooser != null)
						{
							startActivity(chooser);
							return true;
						}
						else
						{
							break;
						}
					}

					break;

				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery33953_activity_title);
		// With saved state the stored "CaptionState" is used, defaulting to true if the key is
		// missing; on a fresh start captions follow captionsEnabled, which is false.
		captionState = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled);
		imageLoader = ImageLoader.getInstance(this);

		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

		registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);

		// Converts 16 dp into pixels for the gap between pages, for example 32 px at a display
		// density of 2.0.
		int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

		pager.setPageMargin(pageMargin);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if(restorePosition)
		{
			Bundle extras = getIntent().getExtras();
			int position = -1;

			if(extras != null)
			{
				// -1 means no start page was passed, and the pager then stays on its first page; a
				// given page is shown without the scroll animation.
				position = extras.getInt("index_position", -1);
			}

			if(position != -1)
			{
				pager.setCurrentItem(position, false);
			}
		}

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);

		AdLoader.loadBanner(this, adLayout, AdSettings.BannerPosition.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Group ids 1 and 3 are what onContextItemSelected switches on.
		if(wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if(shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if(menu != null)
		{
			// The inflated menu's captions and wallpaper items are removed when those features are
			// off; the share item is added from code rather than from the menu resource.
			if(!captionsEnabled)
			{
				menu.removeItem(R.id.captions);
			}

			if(!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}

		}

		if(shareEnabled)
		{
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);

			if(share != null)
			{
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				share.setIcon(R.drawable.ic_share_black_24dp);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);

		AdLoader.loadBanner(this, adLayout, AdSettings.BannerPosition.CONTENT);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// Toggles the shared caption state and redraws the current page at once. Other pages
			// still reachable through the adapter's weak references get the new state without a
			// redraw, and pages already released pick it up from getItem when they are built
			// again.
			case R.id.captions:
				captionState = !captionState;

				int current = pager.getCurrentItem();

				updateFragment(current, captionState, true);

				for(int i = 0; i < pagerAdapter.getCount(); i++)
				{
					Fragment page = null;
					WeakReference<Fragment> pageRef = pagerAdapter.pages.get(i);

					if(pageRef != null)
					{
						page = pageRef.get();
					}

					PhotoViewerFragment pvf = (PhotoViewerFragment)page;

					if(i != current && pvf != null)
					{
						pvf.updateCaptionState(captionState, false);
					}
				}

				return true;

			case R.id.set_as_wallpaper:
				checkStoragePermission();

				return true;

			// If no share intent can be built, nothing is started and the item still counts as
			// handled.
			case R.id.share:
				Intent shareChooser = createShareChooser(pager.getCurrentItem());

				if(shareChooser != null)
				{
					startActivity(shareChooser);
				}

				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{

	}

	// Refresh the captions of the current and the next page while scrolling.
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updateFragment(position, captionState, false);
		updateFragment(position + 1, captionState, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		// Reapplies the shared caption state to the page that has just been selected.
		updateFragment(position, captionState, false);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch(requestCode)
		{
			// Only the storage request code 2 is handled here; a denied or empty result ends with
			// no message, and every other code goes to the superclass.
			case 2:
			{
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Write external storage permission was granted.
					setAsWallpaper(pager.getCurrentItem());
				}

				return;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// Reads the same "CaptionState" key with the same default of true as onCreate.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if(outState != null)
		{
			// Stores the caption state under the key that onCreate and onRestoreInstanceState read
			// back.
			outState.putBoolean("CaptionState", captionState);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	/**
	 * Wraps the share intent in a chooser titled with the share_using string, and returns null
	 * whenever no share intent could be built.
	 */
	private Intent createShareChooser(int viewIndex)
	{
		if(shareEnabled)
		{
			Intent share = createShareIntent(viewIndex);

			if(share != null)
			{
				return Intent.createChooser(share, getString(R.string.share_using));
			}
		}

		return null;
	}

	/**
	 * Copies the asset into the app's files directory under a name made of the current time in
	 * milliseconds plus the asset's extension, for example 12345.jpg. It then attaches a file
	 * provider Uri with authority packageName + ".provider" and grants read access to the
	 * receiving app. Any exception during the copy returns null, so no share is offered.
	 */
	private Intent createShareIntent(int viewIndex)
	{
		if(shareEnabled)
		{
			Intent share = new Intent(Intent.ACTION_SEND);

			share.setType("image/*");

			String photoFile = getPhotoPath(viewIndex);

			if(photoFile != "")
			{
				String extension = photoFile.substring(photoFile.lastIndexOf("."));
				String baseName = String.valueOf(System.currentTimeMillis());
				String fileName = baseName + extension;
				File targetFile = new File(getFilesDir(), fileName);

				try
				{
					InputStream in = this.getAssets().open(photoFile);
					byte[] buff = new byte[1024];
					OutputStream out = new FileOutputStream(targetFile);
					int len;

					while((len = in.read(buff, 0, buff.length)) > 0)
					{
						out.write(buff, 0, len);
					}

					out.close();
					in.close();

					Uri uriFile = FileProviderWrapper.getUriForFile(this.getApplicationContext(), getPackageName() + ".provider", targetFile);

					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					share.putExtra(Intent.EXTRA_STREAM, uriFile);
				}
				catch(Exception ex)
				{
					return null;
				}
			}
			else
			{
				return null;
			}

			return share;
		}
		else
		{
			return null;
		}
	}

	private String getPhotoPath(int viewIndex)
	{
		String result = "";
		String[] files = getResources().getStringArray(R.array.Gallery33953_photo_files);

		if(viewIndex >= 0 && viewIndex < files.length && !"".equals(files[viewIndex]))
		{
			result = "Gallery33953" + "/" + "gallery_0" + "/" + files[viewIndex];
		}

		return result;
	}

	private void setAsWallpaper(int viewIndex)
	{
		if(wallpaperEnabled)
		{
			// Below GINGERBREAD, when no "set as" intent is supported, the asset is streamed
			// straight into WallpaperManager; in every other case the attach-data chooser path in
			// setAsPicture is used.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentFallbackHelper.supportsSetAs())
			{
				String photoFile = getPhotoPath(viewIndex);

				if(photoFile != "")
				{
					InputStream in;

					try
					{
						// The flag is raised before setStream so that the wallpaper-changed
						// broadcast it causes finds it set and shows the success toast.
						wallpaperPending = true;
						in = getResources().getAssets().open(photoFile);
						WallpaperManager wm = WallpaperManager.getInstance(this);

						wm.setStream(in);
						in.close();
						getActivityTitleForAnalytics();
						Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoFile);
						Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
					}
					catch(IOException ex)
					{
						// A failed read or write lowers the flag so a later wallpaper change from
						// elsewhere shows no toast, and shows the failure toast instead.
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				setAsPicture(viewIndex);
			}
		}
	}

	/**
	 * Saves a "wallpaper" copy of the photo to external storage, resolves its MediaStore Uri and
	 * starts an attach-data chooser in a new task with read and write grants. If no app can handle
	 * the chooser, it shows the fallback screen when one is available, or else writes the
	 * wallpaper directly as setAsWallpaper does.
	 */
	private void setAsPicture(int viewIndex)
	{
		if(wallpaperEnabled)
		{
			String photoFile = getPhotoPath(viewIndex);

			if(photoFile != "")
			{
				Uri photoUri = saveImage(viewIndex, wallpaperEnabled);
				Uri mediaUri = getMediaUri(this, new File(photoUri.getPath()));

				if(mediaUri != null)
				{
					Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);

					setAs.setDataAndType(mediaUri, "image/*");
					setAs.putExtra("mimeType", "image/*");
					setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					Intent chooser = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));

					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as", photoFile);
					Analytics.logEvent(getActivityTypeForAnalytics(), "Set picture as");

					try
					{
						startActivity(chooser);
						// Returning here skips the fallback, which only runs when startActivity
						// throws ActivityNotFoundException.
						return;
					}
					catch(ActivityNotFoundException ex)
					{
						if(IntentFallbackHelper.canShowFallback())
						{
							IntentFallbackHelper.showFallback(this);
						}
						else
						{
							try
							{
								if(photoFile != "")
								{
									InputStream in;

									try
									{
										wallpaperPending = true;
										in = getResources().getAssets().open(photoFile);
										WallpaperManager wm = WallpaperManager.getInstance(this);

										wm.setStream(in);
										in.close();
										getActivityTitleForAnalytics();
										Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photoFile);
										Analytics.logEvent(getActivityTypeForAnalytics(), "Set as wallpaper");
									}
									catch(IOException ex2)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							}
							catch(NullPointerException ex2)
							{

							}
						}
					}
				}
			}
		}
	}
}
