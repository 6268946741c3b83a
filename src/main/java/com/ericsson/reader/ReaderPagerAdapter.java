/*
 * Pager adapter that shows each page of a downloaded publication full screen as an image read from
 * disk. Position n maps to the file "<savePath>/Publications/<id>/publication/<n+1>.jpg", so
 * StaticData's save path must be set before pages are created. destroyItem removes the page view
 * and logs native and Java heap use.
 */
package com.ericsson.reader;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReaderPagerAdapter extends PagerAdapter {

	private static final String TAG = "ReaderPagerAdapter";

	Context context;
	Point size;
	Publications publications = null;

	List<Integer> pages = null;

	public ReaderPagerAdapter(Context cnt, Publications pub, Point size) {
		publications = pub;
		context = cnt;
		this.size = size;

		pages = new ArrayList<Integer>();

		for (int iter = 1; iter < publications.getPages(); iter++) {
			pages.add(iter);
		}
	}

	@Override
	public int getCount() {
		return publications.getPages();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key, so identity is enough
		// here.
		return view.equals(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {

		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.item_page_reader, null);
		SubsamplingScaleImageView image = (SubsamplingScaleImageView) view
				.findViewById(R.id.gi_page);

		// Positions are 0-based and page files are 1-based: position 0 loads 1.jpg.
		int page = position + 1;

		String path = StaticData.getSavePath() + "/Publications/"
				+ publications.getId() + "/publication/" + page + ".jpg";

		image.setImageFile(path);

		((ViewPagerReader) container).addView(view);
		((ViewPager) container).setOffscreenPageLimit(1);
		return view;
	}

	public void logHeap() {
		// Dividing by 1048576 (1024 * 1024) turns bytes into megabytes.
		Double allocated = new Double(android.os.Debug.getNativeHeapAllocatedSize()) / new Double(1048576.0);
		Double available = new Double(android.os.Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(android.os.Debug.getNativeHeapFreeSize()) / 1048576.0;

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Debug.log(TAG, "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");

		// These divisions are integer divisions, so the values are whole megabytes, e.g. 100663296
		// bytes prints as "96.00".
		Debug.log(TAG,
				"debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");

	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		Debug.log(TAG, "destroyItem  " + position);
		logHeap();
	}

}
