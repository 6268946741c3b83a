/*
 * Shows a list of Publications, each with a cover via ImageLoader, title, category, publish date,
 * a delete control and a new badge. Rows reuse a ViewHolder kept in the view's tag. Each bind
 * resets the delete button and progress bar, then applies edit mode, deletion status and the new
 * flag read from the database. setEdit flips edit mode and redraws, which shows or hides the
 * delete buttons. A delete tap hands the publication to the Delete singleton and disables the
 * button.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.delete.Delete;
import com.ericsson.model.PublicationStatus;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.fedorvlasov.lazylist.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class BookShelfListViewAdapter extends BaseAdapter {

	private static final String TAG = "BookShelfListViewAdapter";
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context mContext;

	private List<Publications> searchData = new ArrayList<Publications>();

	/**
	 * Edit mode; getView makes delete buttons visible only while this is true.
	 */
	boolean bIsEdit = false;

	public BookShelfListViewAdapter(Context context, List<Publications> data) {

		imageLoader = new ImageLoader(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is kept by reference and its size drives getCount.
		this.searchData = data;
		mContext = context;
	}

	public void setEdit() {
		bIsEdit = !bIsEdit;
		Debug.log(TAG, "setEdit: " + bIsEdit);
		this.notifyDataSetChanged();
	}

	public boolean getIsEdit() {
		return bIsEdit;
	}

	/**
	 * Replaces the list without notifying observers, so the list view changes only on a later
	 * notifyDataSetChanged.
	 */
	public void setSearchData(List<Publications> searchData) {
		this.searchData = searchData;
	}

	@Override
	public int getCount() {
		return searchData.size();
	}

	@Override
	public Publications getItem(int position) {
		return searchData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public static class ViewHolder {

		ImageView book_image;
		TextView book_title;
		TextView book_cat;
		TextView book_date;
		View btn_delete;
		BadgeView badge;
		LinearLayout ll_container;
		ProgressBar deleteProgress;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			vi = inflater.inflate(R.layout.item_reviewarchive, null);

			holder.book_image = (ImageView) vi.findViewById(R.id.book_image);
			holder.book_title = (TextView) vi.findViewById(R.id.book_title);
			holder.book_cat = (TextView) vi.findViewById(R.id.book_cat);
			holder.book_date = (TextView) vi.findViewById(R.id.book_date);

			// The same id may be an ImageButton or a Button depending on the layout, so it is held
			// as a View.
			if (vi.findViewById(R.id.imgBtn_delete) instanceof ImageButton)
				holder.btn_delete = (ImageButton) vi
						.findViewById(R.id.imgBtn_delete);
			else
				holder.btn_delete = (Button) vi.findViewById(R.id.imgBtn_delete);

			holder.deleteProgress = (ProgressBar) vi.findViewById(R.id.pb_delete);
			holder.ll_container = (LinearLayout) vi
					.findViewById(R.id.ll_container);
			// One badge per inflated row, attached to ll_container and reused when the row is
			// recycled.
			holder.badge = new BadgeView(mContext, holder.ll_container);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		Publications currentBook = searchData.get(position);

		// Reset on each bind because a recycled row may hold a button disabled by an earlier tap,
		// or a visible progress bar.
		holder.btn_delete.setEnabled(true);

		holder.deleteProgress.setVisibility(View.GONE);
		String str;

		str = currentBook.getImage();
		holder.book_image.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.DisplayImage(str, holder.book_image);
		holder.book_title.setText(currentBook.getTitle());
		holder.book_cat.setText(currentBook.getCat());
		holder.book_date.setText(getDate(currentBook.getFirst_publish()));
		// A new listener is set on each bind so it captures this row's position.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Ignores the tap if the list has shrunk below this position since binding.
				if (searchData.size() >= position + 1) {
					View btn_delete = null;

					// findViewById on the clicked view returns that view when its id matches, so
					// this disables the very button tapped.
					if (v.findViewById(R.id.imgBtn_delete) instanceof ImageButton)
						btn_delete = (ImageButton) v
								.findViewById(R.id.imgBtn_delete);
					else
						btn_delete = (Button) v.findViewById(R.id.imgBtn_delete);

					Delete.getInstance(mContext).setPubToDelete(
							searchData.get(position));
					btn_delete.setEnabled(false);
				}
			}
		});

		// Visibility changes only when it disagrees with edit mode. A DELETING status below overrides
		// this with the progress bar.
		if (bIsEdit && holder.btn_delete.getVisibility() == View.GONE) {
			holder.btn_delete.setVisibility(View.VISIBLE);
		} else if (!bIsEdit && holder.btn_delete.getVisibility() == View.VISIBLE) {
			holder.btn_delete.setVisibility(View.GONE);
		}
		// A publication being deleted shows the progress bar instead of the button, even in edit
		// mode.
		if (PublicationStatus.getInstance(mContext).getPublicationStatus(
				currentBook) == PublicationStatus.DELETING) {
			holder.btn_delete.setVisibility(View.GONE);
			holder.deleteProgress.setVisibility(View.VISIBLE);
		}
		try {
			HelperFactory.SetHelper(mContext);

			// New publications get a top-left badge, a highlighted background and a bold title.
			// Others are reset, which clears styling left by a recycled row.
			if (HelperFactory.GetHelper().getPublicationsDAO()
					.isNew(currentBook.getId())) {

				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
				holder.badge.setBadgeMargin(0);
				holder.badge.show();
				vi.setBackgroundResource(R.color.new_row_background);
				holder.book_title.setTypeface(null, Typeface.BOLD);

			} else {
				holder.book_title.setTypeface(null, Typeface.NORMAL);
				vi.setBackgroundResource(0);
				holder.badge.hide();

			}
			holder.badge.setBackgroundResource(R.drawable.new_for_row);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return vi;
	}

	/**
	 * first_publish is in seconds, hence the * 1000L. For example, 86400 formats as 02.01.1970 in
	 * UTC, and the shown date follows the device's default time zone.
	 */
	private String getDate(long date) {
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		format.setTimeZone(TimeZone.getDefault());
		return format.format(new Date(date * 1000L));

	}
}
