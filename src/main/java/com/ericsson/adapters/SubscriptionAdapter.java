package com.ericsson.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.objects.SubscriptionItem;
import com.ericsson.server_com.NetworkState;
import com.ericsson.subscription.HttpClientSingleton;
import com.ericsson.subscription.Subscription;

import java.util.ArrayList;

/**
 * Adapter for a list that mixes section headers and switch rows. Every row's text, switch state
 * and spinner are re-read from the data list each time the row is bound.
 */
public class SubscriptionAdapter extends BaseAdapter {

	private static final String TAG = "SubscriptionAdapter";
	private Activity mContext;
	private ArrayList<SubscriptionItem> data;
	private Subscription subscription = Subscription.getInstance();

	public SubscriptionAdapter(Activity con, ArrayList<SubscriptionItem> items) {
		mContext = con;
		data = items;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object or stable id is offered. The listener reads rows from the data list by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** Sections are type 0 and items type 1, so a recycled view always has the row's holder. */
	@Override
	public int getItemViewType(int position) {
		return data.get(position).isSection() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = convertView;
		final ViewHolder holder;

		if (vi == null) {
			holder = new ViewHolder();
			// check if it is section or item
			if (data.get(position).isSection()) {
				vi = mInflater.inflate(R.layout.item_sub_section, null);
				holder.txt_title = (TextView) vi
						.findViewById(R.id.txt_sub_sec_title);
				holder.txt_title.setText(data.get(position).getSectionTitle());
				// Header rows are disabled, unfocusable and unclickable so they act only as
				// labels.
				vi.setEnabled(false);
				vi.setFocusable(false);
				vi.setClickable(false);
			} else {
				vi = mInflater.inflate(R.layout.item_sub_item, null);
				holder.txt_title = (TextView) vi.findViewById(R.id.txt_title);
				holder.sw = (Switch) vi.findViewById(R.id.sw_sub);
				holder.txt_title.setText(data.get(position).getItemTitle());
				holder.sw.setChecked(data.get(position).isSelected());
				// The switch carries its row position so the shared listener can find the item.
				// Recycled views get a new position on every bind.
				holder.sw.setTag(position);
				holder.sw.setOnCheckedChangeListener(listener);

				holder.progressbar = (ProgressBar) vi
						.findViewById(R.id.progressBar);
				// The spinner shows while a subscribe request for this category is still pending.
				if (subscription.isDataStillSending(data.get(position)
						.getCat_id()))
					holder.progressbar.setVisibility(View.VISIBLE);
				else
					holder.progressbar.setVisibility(View.INVISIBLE);

				vi.setBackgroundColor(Color.WHITE);
			}
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
			// check if it is section or item
			if (data.get(position).isSection()) {
				holder.txt_title.setText(data.get(position).getSectionTitle());
				vi.setEnabled(false);
				vi.setFocusable(false);
				vi.setClickable(false);
			} else {
				holder.txt_title.setText(data.get(position).getItemTitle());
				// The old listener goes first, so setting the new row's state fires nothing for
				// the row this view showed before.
				holder.sw.setOnCheckedChangeListener(null);
				holder.sw.setChecked(data.get(position).isSelected());
				holder.sw.setTag(position);
				holder.sw.setOnCheckedChangeListener(listener);
				if (subscription.isDataStillSending(data.get(position)
						.getCat_id()))
					holder.progressbar.setVisibility(View.VISIBLE);
				else
					holder.progressbar.setVisibility(View.INVISIBLE);

				vi.setBackgroundColor(Color.WHITE);
			}
		}
		return vi;
	}

	public static class ViewHolder {
		TextView txt_title;
		Switch sw;
		ProgressBar progressbar;
	}

	// ------------------------------- AsyncTask for sending subscribe
	// ---------------//
	class Send_subscribe_thread extends AsyncTask<Object, Void, Boolean> {
		/**
		 * These are filled in doInBackground and read later in onPostExecute on the UI thread.
		 */
		SubscriptionItem sub_item;
		Switch sw;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Object... args) {
			// The args must be the SubscriptionItem followed by its Switch, in that order, as the
			// listener passes them.
			sub_item = (SubscriptionItem) args[0];
			sw = (Switch) args[1];
			Debug.log(TAG, "doInBackground");
			return subscription.subscribe_answer(HttpClientSingleton
					.getInstance().getJsonFromUrl(
							subscription.send_subscribe_url(sub_item)));
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Debug.log(TAG, "onPostExecute");
			// The pending mark is cleared on success and on failure alike, so the spinner hides
			// after notifyDataSetChanged.
			subscription.removeFromStatActivity(sub_item.getCat_id());
			if (result) {
				// save new setup
				subscription.set_saved_param(
						sub_item.getShared_preference_id(),
						sub_item.isSelected());
				// The switch may show another row by now, so no request may follow from this.
				sw.setOnCheckedChangeListener(null);
				sw.setChecked(sub_item.isSelected());
				sw.setOnCheckedChangeListener(listener);
			} else {
				// sending to the server failed:
				// restore old value in view and set old value in shared
				// preferences
				Debug.log("subscription", "internet false");
				NetworkState.checkConectionAndShowAlerts(mContext);
				// The last confirmed value comes from shared preferences, because the item already
				// holds the value that was just toggled.
				boolean old_value = subscription.get_saved_param(sub_item
						.getShared_preference_id());
				sub_item.setSelected(old_value);
				// The listener is detached so that restoring the old state does not fire another
				// request.
				sw.setOnCheckedChangeListener(null);
				sw.setChecked(sub_item.isSelected());
				sw.setOnCheckedChangeListener(listener);
				// After a failure every pending mark is cleared, not only this category's.
				subscription.removeFromStatActivityAll();
			}
			notifyDataSetChanged();
		}
	}

	// listener on change of check boxed
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// take new data to subscription item
			int pos = (Integer) buttonView.getTag();
			// The item is updated before any request is sent. The failure path undoes this from
			// saved preferences.
			data.get(pos).setSelected(isChecked);
			// check if this click upper link section, then send current value to
			// sharedPreferences
			if (data.get(pos).getCat_id() == 0) {
				Debug.log("adapter", "onCheckListener ( cat = 0 ) set: "
						+ isChecked);
				subscription.set_saved_param(data.get(pos)
						.getShared_preference_id(), isChecked);
			} else {
				// send to server as HTTP request
				subscription.addActivityStat(data.get(pos).getCat_id());
				// The thread pool executor lets several toggles send their requests in parallel
				// instead of one after another.
				notifyDataSetChanged();
				// create background task to send new value
				Send_subscribe_thread sst = new Send_subscribe_thread();
				// using parallel executor for AsyncTask
				sst.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						data.get(pos), buttonView);
			}
			Debug.log("subscription", data.get(pos).getCat_id() + " "
					+ isChecked);
		}
	};
}
