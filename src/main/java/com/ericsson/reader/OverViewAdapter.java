/*
 * Adapter for a grid of page thumbnails, one cell per page of a publication. Each cell is a third
 * of the screen width after 48 dp, and its height is 1.33 times that. Images load off the main
 * thread into an LRU memory cache keyed by 1-based page number. getView binds a cell and starts a
 * BitmapWorkerTask. The task renders the page through getPublicationPageScaleForDevice, along with
 * whether the page is bookmarked, and sets the image only if the cell still shows that page.
 * updateCache evicts pages whose bookmark state changed, then switches to the new publication and
 * refreshes.
 */
package com.ericsson.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.Bookmarks;
import com.ericsson.model.orm.Publications;
import com.ericsson.server_com.StaticMethodsCommunication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OverViewAdapter extends BaseAdapter {

	private static final String TAG = "OverViewAdapter";
	private Activity context;
	private Publications mPublication;
	private LruCache<Integer, Bitmap> mMemoryCache;
	private int width;
	private int height;

	/**
	 * Evicts every page bookmarked in only one of the two versions, because the bookmark flag is
	 * part of what each thumbnail is rendered with. Example: old bookmarks {2, 5}, new {5, 7}
	 * evicts pages 2 and 7 and keeps 5.
	 */
	public void updateCache(Publications publication) {

		List<Integer> page_to_del = new ArrayList<Integer>();

		for (Bookmarks old_bookmarks : mPublication.getBookmarks()) {
			if (!containPage(publication.getBookmarks(), old_bookmarks.getPage())) {
				page_to_del.add(old_bookmarks.getPage());
			}
		}

		for (Bookmarks new_bookmarks : publication.getBookmarks()) {
			if (!containPage(mPublication.getBookmarks(),
					new_bookmarks.getPage())
					&& !page_to_del.contains(new_bookmarks.getPage())) {
				page_to_del.add(new_bookmarks.getPage());
			}
		}

		for (int current : page_to_del) {
			mMemoryCache.remove(current);
		}

		mPublication = publication;
		this.notifyDataSetChanged();
	}

	private boolean containPage(Collection<Bookmarks> bookmarks, int page) {
		for (Bookmarks current : bookmarks) {
			if (current.getPage() == page)
				return true;
		}
		return false;

	}

	public OverViewAdapter(Activity cnt, Publications pub) {

		this.context = cnt;
		this.mPublication = pub;
		width = init_size();
		// Example: a width of 330 gives 330 * 1.33 = 438.9, truncated to 438.
		height = (int) (width * 1.33);

		// Both the budget and sizeOf are in kilobytes, so the units match. A 256 MB heap is 262144
		// KB, which gives a 32768 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Integer key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, Integer key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};
	}

	@Override
	public int getCount() {

		// One cell per page, or none when there is no publication.
		return mPublication != null ? mPublication.getPages() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.reader_item_overview, null);
			holder.ll_container = (LinearLayout) convertView
					.findViewById(R.id.ll_overview_container);
			// Every cell gets the same fixed size from init_size.
			holder.ll_container.setLayoutParams(new AbsListView.LayoutParams(width, height));

			holder.imageView = new ImageView(context);
			holder.imageView.setAdjustViewBounds(true);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			holder.progress = new ProgressBar(context, null,
					android.R.attr.progressBarStyleLarge);
			holder.ll_container.addView(holder.imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Positions are 0-based, but pages and cache keys are 1-based. A new task runs for every
		// bind, in parallel on the thread pool. The cell is tagged with its page, so a task for the
		// page it showed before does not set its image.
		holder.imageView.setTag(position + 1);
		new BitmapWorkerTask(holder.imageView)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						position + 1);

		return convertView;
	}

	public static class ViewHolder {
		LinearLayout ll_container;
		ImageView imageView;
		ProgressBar progress;

	}

	private float pxFromDp(float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<ImageView>(imageView);
			// Clears a recycled cell at once, so it does not show its previous page while the new
			// one loads.
			imageViewReference.get().setImageDrawable(null);
		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {
			data = params[0];
			// Two tasks can render the same page at once. addBitmapToMemoryCache keeps whichever
			// bitmap arrives first.
			if (getBitmapFromMemCache(data) == null) {

				try {
					addBitmapToMemoryCache(
							data,
							StaticMethodsCommunication
									.getPublicationPageScaleForDevice(context,
											mPublication.getId(), params[0],
											new Point(width, height),
											isBookmarks(params[0])));
				} catch (OutOfMemoryError e) {
				}
			}

			// Can return null if rendering ran out of memory or the entry was already evicted, and
			// onPostExecute then leaves the cell empty.
			return mMemoryCache.get(data);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				// The tag holds the page the cell shows now, so a late result for a page the cell
				// no longer shows is dropped.
				if (imageView != null && Integer.valueOf(data).equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

	}

	private int init_size() {
		Display display = context.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// 48 dp of horizontal padding converted to pixels. At density 3 on a 1080 px display: 48 *
		// 3 = 144, and (1080 - 144) / 3 = 312 px per cell.
		float padding_width = pxFromDp(24 + 24);

		return (int) ((size.x - padding_width) / 3);
	}

	/**
	 * Synchronized because tasks run in parallel on the thread pool. An existing entry is never
	 * replaced.
	 */
	public synchronized void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			if (getBitmapFromMemCache(key) == null) {
				mMemoryCache.put(key, bitmap);
			}
		}

		Debug.log(TAG,
				"maxSize: " + mMemoryCache.maxSize() + "; " + "current size: "
						+ mMemoryCache.size());
	}

	public Bitmap getBitmapFromMemCache(Integer key) {
		if (key != null) {
			return mMemoryCache.get(key);
		}
		return null;
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	private boolean isBookmarks(int page) {
		for (Bookmarks bm : mPublication.getBookmarks()) {
			if (bm.getPage() == page) {
				return true;
			}
		}
		return false;
	}

}
