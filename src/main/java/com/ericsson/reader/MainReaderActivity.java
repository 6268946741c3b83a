/*
 * Shows one publication, identified by the int extra "pubId", as either a page reader fragment or
 * a page overview fragment, swapped in one container. onCreate sets the title from the database
 * and picks a starting state: the reader if the publication is downloaded, a spinner if its
 * download is still running, and otherwise it leaves. While the spinner shows, notify_update
 * (registered in onStart, unregistered in onStop) waits for the download to end. showOverView and
 * backToReader(int) swap the fragments, and backToReader(int) first stores the last read page.
 */
package com.ericsson.reader;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.LoadIssueInterface;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;

public class MainReaderActivity extends FragmentActivity implements
		LoadIssueInterface, ReplaceContainer {

	private static final String TAG = "MainReaderActivity";
	private Integer pubId;
	private Reader_Fragment reader_pager;
	Reader_Overview overview;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_reader_layout);

		Debug.log(TAG, "onCreate");

		progressBar = (ProgressBar) findViewById(R.id.main_reader_progressBar);

		// When re-created, the static save path and screen size are rebuilt from this activity,
		// because StaticData keeps them only in static fields.
		if (savedInstanceState == null) {
			if (getIntent() != null && getIntent().getExtras() != null) {
				// Bundle.getInt gives 0 when the extras exist but hold no "pubId".
				pubId = getIntent().getExtras().getInt("pubId");
			}

		} else {
			StaticData.getInstance(this).restoreSavePath();
			StaticData.getInstance(this).restoreScreenSize();
			pubId = savedInstanceState.getInt("pubId");
		}

		// Both fragments share this argument bundle, so both show the same publication.
		Bundle arg = new Bundle();
		arg.putInt("pubId", pubId);

		try {
			// The helper must be set before GetHelper is used. Any exception, including a
			// publication that is not found, falls back to the "ERICSSON" title.
			HelperFactory.SetHelper(getApplicationContext());
			setTitle(HelperFactory.GetHelper().getPublicationsDAO()
					.getPubForId(pubId).getTitle());
		} catch (Exception e) {
			setTitle("ERICSSON");
		}

		reader_pager = new Reader_Fragment();
		reader_pager.setArguments(arg);

		overview = new Reader_Overview();
		overview.setArguments(arg);

		try {
			// Downloaded: show the reader now. Download still running: show the spinner and let
			// notify_update finish the job. Neither: leave through onBackPressed.
			if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(pubId)) {
				showReaderFragment();
			} else if (Download.getInstance(
					getApplicationContext())
					.getStatusOfPublicationById(pubId)) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				onBackPressed();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Debug.log(TAG,
					"onKeyDown, getBackStackEntryCount() = "
							+  getFragmentManager()
									.getBackStackEntryCount());
			// Overview and reader swaps go on the back stack, but the first reader from
			// showReaderFragment does not, so pressing back on it finishes the activity. result
			// stays false for the back key.
			if ( getFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else
				 getFragmentManager().popBackStack();
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	public void setTitle(String str_title) {

		SpannableString s = new SpannableString(str_title);

		// The span covers the whole title, from 0 to its length.
		s.setSpan(new TypefaceSpan("EricssonSans-Regular.ttf"), 0,
				s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar ab = getActionBar();
		// Enabling home-as-up makes the action bar icon reach onOptionsItemSelected as
		// android.R.id.home.
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		Debug.log(TAG, "setTitle, s = " + s);
		ab.setTitle(s);
	}

	@Override
	protected void onDestroy() {
		Debug.log("onDestroy", "onDestroy");
		reader_pager = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Debug.log(TAG, "onStart");

		// Paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

		IntentFilter intentFilter_update = new IntentFilter();
		intentFilter_update
				.addAction(Constants.notifyDataSetChanged);
		// Must stay paired with unregisterReceiver in onStop, because unregistering a receiver
		// that was never registered throws IllegalArgumentException.
		registerReceiver(notify_update, intentFilter_update);

	}

	@Override
	protected void onStop() {
		super.onStop();
		Debug.log(TAG, "onStart");

		EasyTracker.getInstance(this).activityStop(this);

		unregisterReceiver(notify_update);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate when the activity is re-created.
		outState.putInt("pubId", pubId);
	}

	@Override
	public void finishLoadIssue() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Debug.log(TAG, "onOptionsItemSelected");

		switch (item.getItemId()) {
		case android.R.id.home:
			Debug.log(TAG, "onOptionsItemSelected, select home");

			// Home/up always returns to the reader. The super result is still returned afterwards.
			backToReader();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Re-creates the database helper if it was cleared, then puts the same reader_pager instance
	 * back in the container on the back stack. If the publication no longer exists, it leaves
	 * through onBackPressed.
	 */
	private void backToReader() {

		if (HelperFactory.GetHelper() == null) {
			HelperFactory.SetHelper(getApplicationContext());
		}

		try {
			Publications pub = HelperFactory.GetHelper().getPublicationsDAO()
					.getPubForId(pubId);

			if (pub != null) {
				FragmentTransaction fragmentTransaction = getFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.main_reader_container,
						reader_pager);
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			} else {
				onBackPressed();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves page as the publication's last read page and then shows the reader. If the update
	 * throws SQLException, it is only logged and the reader is still shown.
	 */
	@Override
	public void backToReader(int page) {

		if (HelperFactory.GetHelper() == null) {
			HelperFactory.SetHelper(getApplicationContext());
		}

		try {
			Publications pub = HelperFactory.GetHelper().getPublicationsDAO()
					.getPubForId(pubId);

			if (pub != null) {
				pub.setLastReadPage(page);
				HelperFactory.GetHelper().getPublicationsDAO().update(pub);
				Debug.log(TAG,
						"LastReadPage: set: " + page + "; get: "
								+ pub.getLastReadPage());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		backToReader();
	}

	@Override
	public void showOverView() {
		Debug.log(TAG, "showOverView");
		FragmentTransaction fragmentTransaction =  getFragmentManager()
				.beginTransaction();
		// The tag lets the overview fragment be found later. Adding the swap to the back stack
		// makes back return to the reader.
		fragmentTransaction.replace(R.id.main_reader_container, overview,
				Constants.ReaderOverViewFragmentTAG);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Acts only while the spinner is visible, i.e. while this activity waits for its download.
	 * Once the download is no longer running, it shows the reader or an error dialog whose close
	 * button leaves the activity.
	 */
	private final BroadcastReceiver notify_update = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (HelperFactory.GetHelper() == null) {
				HelperFactory.SetHelper(MainReaderActivity.this
						.getApplicationContext());
			}
			Debug.log(TAG, "notify_update");

			// The spinner is visible only in the waiting state set by onCreate, so broadcasts at
			// any other time are ignored.
			if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
				Debug.log(TAG, "notify_update, progressBar is visible");
				// Acts only once the download has stopped running. Hiding the spinner below makes
				// later broadcasts do nothing.
				if (!Download.getInstance(
						context).getStatusOfPublicationById(pubId)) {
					try {

						Debug.log(
								TAG,
								"notify_update, isDownload = "
										+ HelperFactory.GetHelper()
												.getPublicationsDAO()
												.isDownload(pubId));

						progressBar.setVisibility(View.GONE);

						// A download that stopped without the publication being marked downloaded
						// counts as a failure.
						if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(pubId)) {
							try {
								setTitle(HelperFactory.GetHelper().getPublicationsDAO().getPubForId(pubId).getTitle());
							} catch (Exception e) {
								setTitle("ERICSSON");
							}
							showReaderFragment();
						} else {

							AlertDialog.Builder builder = new AlertDialog.Builder(context);

							// Not cancelable, so the close button, which finishes the activity, is
							// the only way to dismiss it.
							builder.setCancelable(false)
									.setTitle(
											context.getString(R.string.alert_download_error_title))
									.setMessage(
											context.getString(R.string.alert_download_error_message))
									.setNegativeButton(
											context.getString(R.string.alert_download_error_button_close),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			Debug.log(TAG, "notify_update, End");
		}
	};

	/**
	 * Called from onCreate and from notify_update. It is not added to the back stack, so it is the
	 * base state that back leaves from.
	 */
	public void showReaderFragment() {
		Debug.log(TAG, "showReaderFragment");
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.main_reader_container, reader_pager,
				Constants.ReaderViewFragmentTAG);
		fragmentTransaction.commit();
	}
}
