/*
 * List adapter for the new-publications dialog, backed by the list in
 * NewPublicationSharedPreferences. Each row shows the title, the category and the first-publish
 * date. It also shows a spinner while the download runs, or a bookshelf label once downloaded.
 * Rows that are downloaded and no longer new play one shared slide-out animation. When it ends,
 * those rows are removed from the list and from preferences, and the dialog is closed through its
 * interface if none remain.
 */
package com.ericsson.subscription;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DialogNewPublicationsAdapter extends BaseAdapter
{
	private static final String TAG = "DialogNewPublicationsAdapter";

	LayoutInflater inflater;
	List<Publications> arrItem;
	/**
	 * Static, so every adapter instance shares it and the most recently built adapter's fragment
	 * receives closeDialog.
	 */
	static DialogNewPublicationsInterface dialogInterface;
	/**
	 * One Animation object shared by all rows, with a single end listener that cleans up every
	 * qualifying row.
	 */
	Animation animation;
	/**
	 * Position of the last row that started the animation; it is only logged.
	 */
	int selectedRow;

	public static class ViewHolder
	{
		TextView txt_title_item;
		TextView txt_desc_item;
	}

	public DialogNewPublicationsAdapter(Fragment context)
	{
		// The fragment passed in must be a DialogNewPublications, or the cast throws
		// ClassCastException.
		DialogNewPublicationsAdapter.dialogInterface = (DialogNewPublications) context;
		inflater = (LayoutInflater) context.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The list is removed from in place when rows finish animating. updateData swaps in a
		// fresh list.
		arrItem = NewPublicationSharedPreferences.getInstance(inflater.getContext()).getNewPublications();

		Debug.log(TAG, "DialogNewPublicationsAdapter, HelperFactory.GetHelper() : " + HelperFactory.GetHelper());

		if (HelperFactory.GetHelper() == null)
		{
			HelperFactory.SetHelper(context.getActivity().getApplicationContext());
		}

		// once the slide-out ends, the downloaded row is dropped from the list
		animation = AnimationUtils.loadAnimation(inflater.getContext(), R.anim.slide_out);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Every row that is downloaded and no longer new started this shared animation, so
				// each of them is removed, not only the last one drawn (selectedRow).
				Debug.log(TAG, "DialogNewPublicationsAdapter, selectedRow : " + selectedRow);
				try
				{
					// Iterates over a copy so that removing from arrItem does not throw
					// ConcurrentModificationException.
					for (Publications item : new ArrayList<Publications>(arrItem))
					{
						if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(item.getId())
							&& !HelperFactory.GetHelper().getPublicationsDAO().isNew(item.getId()))
						{
							arrItem.remove(item);
							NewPublicationSharedPreferences.getInstance(inflater.getContext()).removeNewPublicationById(item.getId());
						}
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}

				// Tests the stored list in preferences, not arrItem, to decide whether to close
				// the dialog.
				if (NewPublicationSharedPreferences.getInstance(inflater.getContext()).getNewPublications().size() == 0)
				{
					dialogInterface.closeDialog();
				}
				notifyDataSetChanged();

				Debug.log(TAG, "DialogNewPublicationsAdapter, arrItem after animation : " + arrItem.toString());
			}
		});

		Debug.log(TAG, "DialogNewPublicationsAdapter, arrItem : " + arrItem.toString());
	}

	@Override
	public int getCount()
	{
		return arrItem.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrItem.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return arrItem.get(position).getId();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if (HelperFactory.GetHelper() == null)
		{
			HelperFactory.SetHelper(inflater.getContext().getApplicationContext());
		}

		// The recycled view is ignored and a new row is inflated on every call, so the holder is
		// never reused.
		ViewHolder holder = new ViewHolder();

		String catName;
		view = inflater.inflate(R.layout.item_dialog_fragment_new_publications, null);
		holder.txt_title_item = (TextView) view.findViewById(R.id.txt_title);
		holder.txt_desc_item = (TextView) view.findViewById(R.id.txt_desc);

		holder.txt_title_item.setText(arrItem.get(position).getTitle());
		catName = (arrItem.get(position).getCat());
		holder.txt_desc_item.setText(catName + " - " + getDate(arrItem.get(position).getFirst_publish()));

		try
		{
			// A spinner shows only while Download reports the item active and the database has no
			// download yet. A downloaded item shows the bookshelf label instead.
			if (Download.getInstance(inflater.getContext()).getStatusOfPublication(arrItem.get(position))
				&& !HelperFactory.GetHelper().getPublicationsDAO().isDownload(arrItem.get(position).getId()))
			{
				view.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.txt_inBookShelf).setVisibility(View.GONE);
			}
			else
			{
				if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(arrItem.get(position).getId()))
				{
					((TextView) view.findViewById(R.id.txt_inBookShelf)).setText(R.string.search_fragment_txt_inbookshelf);
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					view.findViewById(R.id.txt_inBookShelf).setVisibility(View.VISIBLE);
				}
				else
				{
					view.findViewById(R.id.progressBar).setVisibility(View.GONE);
					view.findViewById(R.id.txt_inBookShelf).setVisibility(View.GONE);
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// DialogNewPublications.onItemClick reads this id to find the publication.
		view.setId(arrItem.get(position).getId());

		try
		{
			if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(arrItem.get(position).getId())
				&& !HelperFactory.GetHelper().getPublicationsDAO().isNew(arrItem.get(position).getId()))
			{
				selectedRow = position;
				// Every row that is downloaded and no longer new starts the same shared animation.
				view.startAnimation(animation);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		notifyDataSetChanged();
		return view;
	}

	private String getDate(long date)
	{
		// Formats the time in the device's default time zone as day.month.year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		sdf.setTimeZone(TimeZone.getDefault());
		// Seconds to milliseconds. Because date is a long, the product is long arithmetic and does
		// not overflow int.
		Date d = new Date(1000 * date);

		return sdf.format(d);
	}

	/**
	 * Only replaces the list reference, so callers must call notifyDataSetChanged to redraw.
	 */
	public void updateData()
	{
		arrItem = NewPublicationSharedPreferences.getInstance(inflater.getContext()).getNewPublications();
	}
}
