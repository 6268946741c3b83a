/*
 * Dialog listing the publications stored as new in NewPublicationSharedPreferences. Tapping a row
 * opens the reader if the publication is downloaded or already downloading. Otherwise it opens a
 * popup with the description and a download button. The download goes through a network check that
 * may approve it directly or later through setDownloadPub. A broadcast receiver, live from onStart
 * to onStop, refreshes the list and popup as download status changes. Every close through
 * dismiss(true) clears the stored new list and sends a start request in the background.
 */
package com.ericsson.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.Constants;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.NetworkState;

import java.sql.Date;
import java.sql.SQLException;

public class DialogNewPublications extends DialogFragment implements AdapterView.OnItemClickListener, DialogNewPublicationsInterface
{
	private static final String TAG = "DialogNewPublications";

	/**
	 * Runs on each Constants.notifyDataSetChanged broadcast. It redraws the rows, then updates the
	 * open popup for currPub once its download is no longer active.
	 */
	private final BroadcastReceiver notify_update = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Debug.log(TAG, "notify_update");

			if (adapter != null) adapter.notifyDataSetChanged();

			if (alertviewTitle != null && alertviewTitle.isShown())
			{
				Debug.log(TAG, "notify_update, alertviewTitle != null");

				// The spinner stays while Download still reports the publication active. After
				// that, the download button reappears only if the database says the file is not
				// downloaded.
				if (!Download.getInstance(context).getStatusOfPublication(currPub))
				{
					Debug.log(TAG, "notify_update, getStatusOfPublication == false");
					try
					{
						if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(currPub.getId()))
						{
							((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.GONE);
							alertviewTitle.findViewById(R.id.btn_download).setVisibility(View.GONE);
						}
						else
						{
							((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.GONE);
							alertviewTitle.findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
						}
					}
					catch (SQLException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * True when the popup title layout uses an ImageButton for btn_download, which decides which
	 * cast is used later.
	 */
	boolean isMobile;
	private DialogNewPublicationsAdapter adapter;

	private ListView list;

	View btn_download;
	View closeButton;
	AlertDialog mAlert;
	View alertviewTitle;
	View alertviewContent;
	/**
	 * Publication of the last tapped row, shared by the popup, the receiver, the download click
	 * and setDownloadPub.
	 */
	Publications currPub;

	/**
	 * With true, clears the stored new publications and fires the start request before closing.
	 * With false, it only closes.
	 */
	public void dismiss(boolean isUpdateLastActivity)
	{
		Debug.log(TAG, "dismiss");
		if (isUpdateLastActivity)
		{
			requestStart();
		}

		this.dismiss();
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Debug.log(TAG, "onCreate");

		// A non-null state means the fragment was recreated, so it closes at once without sending
		// the start request.
		if (savedInstanceState != null)
		{
			Debug.log(TAG, "onCreate, savedInstanceState != null");
			dismiss(false);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Debug.log(TAG, "onCreateDialog");

		// The adapter built below queries the database, so the helper must exist first.
		if (HelperFactory.GetHelper() == null)
		{
			HelperFactory.SetHelper(getActivity().getApplicationContext());
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(true);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Back goes through dismiss(true) so the start request still runs, once, on release.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
				{
					Debug.log(TAG, "onCreateDialog, KEYCODE_BACK");
					dismiss(true);
				}
				// Consumes every key event, including Back's ACTION_DOWN, so the default cancel
				// never runs and Back closes only through dismiss(true).
				return true;
			}
		});

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.new_publications_title, null);
		dialog.setCustomTitle(v);

		// The close control is an ImageButton in one title layout and a Button in another. Both
		// are Views, so the same click listener works.
		if (v.findViewById(R.id.imageButton) instanceof ImageButton)
		{
			closeButton = (ImageButton) v.findViewById(R.id.imageButton);
		}
		else
		{
			closeButton = (Button) v.findViewById(R.id.imageButton);
		}
		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss(true);
			}
		});

		TextView txt_title = (TextView) v.findViewById(R.id.txt_title);
		txt_title.setText(R.string.dialog_new_publications_title);

		v = inflater.inflate(R.layout.dialog_fragment_new_publications, null);
		dialog.setView(v);
		list = (ListView) v.findViewById(R.id.listView1);

		// The adapter loads the new list from shared preferences and keeps this fragment as its
		// callback for closing.
		adapter = new DialogNewPublicationsAdapter(this);
		list.setAdapter(adapter);

		list.setOnItemClickListener(this);

		return dialog.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		Debug.log(TAG, "onDismiss");
		super.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Debug.log(TAG, "onItemClick, Publication.id = " + view.getId());

		// The adapter sets each row's view id to the publication id, so the id is the lookup key
		// rather than the position.
		currPub = NewPublicationSharedPreferences.getInstance(getActivity()).getNewPublicationById(view.getId());

		Debug.log(TAG, "onItemClick, getStatusOfPublication(currPub) = " + Download.getInstance(getActivity()).getStatusOfPublication(currPub));

		try
		{
			// Downloaded publications, and those already downloading, go straight to the reader.
			// Only publications not yet requested get the popup.
			if (!HelperFactory.GetHelper().getPublicationsDAO().isDownload(currPub.getId()))
			{
				if (!Download.getInstance(getActivity()).getStatusOfPublication(currPub))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					mAlert = builder.create();
					LayoutInflater li = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					alertviewTitle = li.inflate(R.layout.search_popup_title, null);
					alertviewContent = li.inflate(R.layout.search_popup, null);
					// The publication id tag lets code holding only the title view tell which
					// publication the popup shows.
					alertviewTitle.setTag(currPub.getId());
					mAlert.setCustomTitle(alertviewTitle);
					mAlert.setView(alertviewContent);
					WebView desc = (WebView) alertviewContent.findViewById(R.id.webView1);

					if (alertviewTitle.findViewById(R.id.btn_download) instanceof ImageButton)
					{
						isMobile = true;
					}
					else
					{
						isMobile = false;
					}

					// Caps images and text blocks at the WebView width so the description does not
					// scroll sideways.
					String img_tag = "<style type=\"text/css\">\n        img {max-width: 100%;height:initial;} div,p,span,a {max-width: 100%;}\n        </style>";
					String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + img_tag + currPub.getPdf_desc();

					// The asset base URL makes the relative style.css resolve from the app's
					// assets.
					desc.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

					desc.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url)
						{
							// Returning true blocks every link in the description from navigating.
							return true;
						}
					});

					((TextView) alertviewTitle.findViewById(R.id.txt_Title)).setText(currPub.getTitle());

					// first_publish is in seconds, and multiplying by 1000L gives milliseconds as
					// a long, so 60 becomes 60000.
					Date dateCurr = new Date(currPub.getFirst_publish() * 1000L);

					((TextView) alertviewTitle.findViewById(R.id.txt_Date)).setText(DateFormat.format("dd MMMM yyyy hh:mm:ss", dateCurr));

					mAlert.show();

					if (isMobile)
					{
						btn_download = (ImageView) alertviewTitle.findViewById(R.id.btn_download);
					}
					else
					{
						btn_download = (Button) alertviewTitle.findViewById(R.id.btn_download);
					}

					// Checks the status again after showing the popup. An active download shows
					// the spinner, otherwise the button is shown while the database still has no
					// download.
					if (Download.getInstance(li.getContext()).getStatusOfPublication(currPub))
					{
						// download already requested, show progress
						((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.VISIBLE);
					}
					else if (!HelperFactory.GetHelper().getPublicationsDAO().isDownload(currPub.getId()))
					{
						btn_download.setVisibility(View.VISIBLE);
					}

					btn_download.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Reads the currPub field when clicked, so it acts on the most
							// recently tapped publication.
							clickToListItem(currPub);
						}
					});
				}
				else
				{
					show_reader(currPub.getId());
				}
			}
			else
			{
				show_reader(currPub.getId());
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * If the network check returns true, queues the download, opens the reader and closes the
	 * popup. Otherwise nothing happens here, and setDownloadPub repeats these steps when called
	 * with true.
	 */
	private void clickToListItem(Publications pubs)
	{
		Debug.log(TAG, "onClick, id = " + pubs.getId() + ", title = " + pubs.getTitle());

		if (NetworkState.isConnectedToMobileDialog(getActivity(), this))
		{
			setDownloadPublication(pubs);
			show_reader(pubs.getId());
			if (mAlert != null) mAlert.cancel();
		}
	}

	/**
	 * Opens MainReaderActivity with the publication id in the "pubId" extra.
	 */
	public void show_reader(int clickValue)
	{
		Intent show_reader = new Intent(getActivity(), MainReaderActivity.class);
		show_reader.putExtra("pubId", clickValue);
		startActivity(show_reader);
	}

	@Override
	public void setDownloadPub(boolean permitted)
	{
		Debug.log(TAG, "setDownloadPub, permitted : " + permitted);

		if (permitted)
		{
			setDownloadPublication(currPub);
			show_reader(currPub.getId());

			if (mAlert != null) mAlert.cancel();
		}
	}

	@Override
	public void closeDialog()
	{
		Debug.log(TAG, "closeDialog");
		dismiss(true);
	}

	private void setDownloadPublication(Publications currentPub)
	{
		Download.getInstance(getActivity()).setPubToDownload(currentPub);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Only the close button, Back or an empty list close the dialog, because touches outside
		// are ignored.
		getDialog().setCanceledOnTouchOutside(false);

		IntentFilter intentFilter_update = new IntentFilter();
		intentFilter_update.addAction(Constants.notifyDataSetChanged);
		// Registered here and unregistered in onStop, so updates arrive only while the fragment is
		// started.
		getActivity().registerReceiver(notify_update, intentFilter_update);

		// With nothing new to show, the dialog closes right away, still clearing the list and
		// sending the start request.
		if (NewPublicationSharedPreferences.getInstance(getActivity()).getNewPublications() == null
			|| NewPublicationSharedPreferences.getInstance(getActivity()).getNewPublications().size() == 0) dismiss(true);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		getActivity().unregisterReceiver(notify_update);
	}

	private void requestStart()
	{
		// Clears the stored list before the request, so a reopened dialog starts empty until new
		// publications are stored again.
		NewPublicationSharedPreferences.getInstance(getActivity()).clearNewPublications();

		Request request = new Request();
		// The thread pool lets this run alongside other AsyncTasks instead of waiting on the
		// default serial executor.
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reloads the list from preferences before redrawing. It needs the adapter from
	 * onCreateDialog, so it must not be called before that.
	 */
	public void notifyDataSetChanged()
	{
		adapter.updateData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the subscription start request for this device off the main thread. The response is
	 * dropped and no result is delivered.
	 */
	class Request extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... processData)
		{
			Debug.log(TAG, "Request, doInBackground");
			HttpClientSingleton.getInstance().getJsonFromUrlRequest(Subscription.getInstance().start(Subscription.getInstance().getDevId()));
			return null;
		}
	}
}
