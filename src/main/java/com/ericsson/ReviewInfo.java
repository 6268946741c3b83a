/*
 * Shows one issue as a list whose header holds the issue's cover preview, title and description,
 * with the issue's publications listed below it. The issue id comes from saved state or the
 * launching intent, and update() loads that issue from the ORM database into the shared
 * publications list that the IssueAdapter displays. Sorting, the update broadcast and load
 * callbacks all change or re-read that same list and then notify the adapter. Tapping a downloaded
 * publication opens the reader, but only when its status is NORMAL.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.adapters.IssueAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.PublicationStatus;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.LoadIssueInterface;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.ericsson.sort.SortIssuePublication;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReviewInfo extends AlertActivity implements LoadIssueInterface {
	
	/**
	 * Flips on each press of the edit menu item; true means the next press shows the pressed icon.
	 */
	private boolean bIsEdit = true;
	
	private static final String TAG = "ReviewInfo";
	
	/**
	 * Backs the adapter directly; update() clears and refills it in place, so the adapter sees new
	 * data without being recreated.
	 */
	private List<Publications> publications;
	private IssueAdapter adapter;
	
	private SortIssuePublication sortBy;
	
	/**
	 * The issue being shown, set by update(); it supplies the header text, the preview id and the
	 * id saved in onSaveInstanceState.
	 */
	private Issue data;
	
	View view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.review_info);
		view = getLayoutInflater().inflate(R.layout.reviewheader, null);
		
		publications = new ArrayList<Publications>();
		
		sortBy = new SortIssuePublication();
		
		Debug.log(TAG, "svState: "+savedInstanceState);
		
		// On recreation, StaticData restores its screen size and save path before
		// StaticData.getWidth() is read below.
		if (savedInstanceState != null){
			Debug.log(TAG, "svState: "+savedInstanceState.getInt("issue_id"));
			StaticData.getInstance(this).restoreScreenSize();
			StaticData.getInstance(this).restoreSavePath();
			update(savedInstanceState.getInt("issue_id"));
		}
		else 
			update(getIntent().getExtras().getInt("issue_id"));
		
		// Created after update() has filled publications, and given that same list object.
		adapter = new IssueAdapter(this, publications);
		
		setActionBarTitle(R.string.actionbar_title_review);
		
		((ImageView)view.findViewById(R.id.img_review_book)).
          setLayoutParams(new LinearLayout.LayoutParams((int)(heightPreview() / 1.33), heightPreview()));
		
		// Preview bitmap size is a third of the stored width, with the height 1.33 times that
		// width; a width of 720 gives 240 by 319.
		int w = (int) (StaticData.getWidth() / 3.0F);
		int h = (int) (w * 1.33);
		
		((ImageView)view.findViewById(R.id.img_review_book)).
		setImageBitmap(StaticMethodsCommunication.
				getPreviewForIssueInfo(this, data.getId(), new Point(w,h), Book.Type.Issue));
		
		Debug.log(TAG, "image drawable: "+((ImageView)view.findViewById(R.id.img_review_book)).getDrawable());
		
		((TextView)view.findViewById(R.id.txt_Review_Title)).setText(data.getTitle());
		((TextView)view.findViewById(R.id.txt_Review_Desc)).setText(data.getPdf_desc());
		
		// The header is added as non-selectable, so list position 1 maps to publications index 0,
		// which is why the click handler subtracts one.
		ListView archiveListView = (ListView)findViewById(R.id.lv_review);
		archiveListView.addHeaderView(view, null, false);
        archiveListView.setAdapter(adapter) ;
        archiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if(publications.size() >= (position - 1)
						&& (position - 1) >= 0){
					
					// Publications that are not downloaded ignore taps here.
					if (publications.get(position - 1).isDownload())
						show_reader(publications.get(position - 1));
				}
				
				}
        });
         
		super.onCreate(savedInstanceState);
	}
	/**
	 * Loads the issue by id, then refreshes it through the DAO so its publications collection is
	 * current. SQLExceptions are only printed. It then replaces the list contents and re-sorts
	 * them with the last chosen sort type.
	 */
	private void update(Integer issue_id)
	{
		HelperFactory.SetHelper(getApplicationContext());
		try {
			data = HelperFactory.GetHelper().getIssueDao().getIssueForId(issue_id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// Makes sure a helper exists before the refresh call.
			if(HelperFactory.GetHelper() == null)
				HelperFactory.SetHelper(getApplicationContext());
			HelperFactory.GetHelper().getIssueDao().refresh(data);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Debug.log(TAG, "data: "+data);
		Debug.log(TAG, "pubs: "+data.getPublications());
		Debug.log(TAG, "size: "+data.getPublications().size());
		
		publications.clear();
		
		publications.addAll(data.getPublications());
		
		sortBy.SortBy(publications, SortIssuePublication.SortType.LastSortType);
	}
	
	/**
	 * Looks up the status by publication id and passes the same id to MainReaderActivity as the
	 * "pubId" extra.
	 */
	public void show_reader(Publications pub) {
		
		// Only a publication in NORMAL status opens the reader; any other status is ignored.
		switch (PublicationStatus.getInstance(getApplicationContext())
				.getPublicationStatus(pub.getId())) {
		
		case PublicationStatus.NORMAL:
			Intent show_reader = new Intent(this,
					MainReaderActivity.class);

			show_reader.putExtra("pubId", pub.getId());

			startActivity(show_reader);

			break;
		}
	}
	
	/**
	 * Builds a single-choice sort dialog from issue_archive_alert_sort_array. Row 0 sorts by title
	 * and row 1 by date, both in place, and then the adapter is notified. Any tap closes the
	 * dialog, and the OK button only closes it.
	 */
	private void sortBy(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		LayoutInflater inflater = getLayoutInflater();

		View alertview = inflater.inflate(R.layout.search, null);

		ListView sortByList = (ListView) alertview.findViewById(R.id.listView1);
		sortByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		String[] sortList = getResources().getStringArray(
				R.array.issue_archive_alert_sort_array);

		ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>(
				this,
				android.R.layout.simple_list_item_single_choice,
				sortList);

		sortByList.setAdapter(adapter_sort);

		// The row index is taken from the SortType ordinal, so the order of the string array must
		// match the order of the enum constants.
		sortByList.setItemChecked(sortBy.getLastSort().ordinal(), true);

		View alertviewSortByTitle = inflater.inflate(R.layout.search_popup_sort_by_title, null);
		((TextView) alertviewSortByTitle.findViewById(R.id.txt_sort_by_title))
			.setText(R.string.search_fragment_alert_sort_title);
		
		alert.setCustomTitle(alertviewSortByTitle);

		alert.setView(alertview);

		final AlertDialog alertDialog = alert.create();

		alertDialog.show();

		Button btn_sort_ok = (Button)alertview.findViewById(R.id.btn_sort_ok);

		sortByList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// An empty list is not sorted, but the dialog still closes below.
				if(publications != null && publications.size() > 0) {
					switch(position){
					case 0:
						sortBy.SortBy(publications, SortIssuePublication.SortType.Title);
						adapter.notifyDataSetChanged();
						break;
					case 1:
						sortBy.SortBy(publications, SortIssuePublication.SortType.Date);
						adapter.notifyDataSetChanged();
						break;
					}
					
				}
				alertDialog.cancel();
			}
		});	

		btn_sort_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				alertDialog.cancel();	
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_review_info, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.menu_edit:
			
			// The icon reflects the state before the flip below.
			if(bIsEdit)
				item.setIcon(R.drawable.ic_menu_edit_press);
			else
				item.setIcon(R.drawable.ic_menu_edit);
			
			bIsEdit = !bIsEdit;
			adapter.setEdit();
			break;
		
		case R.id.menu_sort:
			sortBy();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * On Constants.notifyDataSetChanged broadcasts, reloads the issue named in the launching
	 * intent and refreshes the list. It is registered only between onStart and onStop.
	 */
	private final BroadcastReceiver notify_update = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(getIntent().getExtras().getInt("issue_id"));
			adapter.notifyDataSetChanged();
			Debug.log(TAG, "notify_update");
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		
		IntentFilter intentFilter_update = new IntentFilter();
		intentFilter_update.addAction(Constants.notifyDataSetChanged);
		registerReceiver(notify_update, intentFilter_update);
		
		Debug.log(TAG, "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		MainActivity.isInit = false;
		unregisterReceiver(notify_update);
		Debug.log(TAG, "onStop");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Screen width minus 64 px, split into three, times 1.33. A 720 px wide screen gives (656 / 3)
	 * * 1.33, which truncates to 290.
	 */
	private int heightPreview(){		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		
		display.getSize(size);
		
		return (int) ((size.x - 64.0F) / 3.0F * 1.33);
	}
	
	@Override
	public void onDestroy() {
		// With the adapter set to null, a finishLoadIssue call after destruction does nothing
		// because of its null check.
		adapter = null;
		super.onDestroy();
		Debug.log(TAG, "onDestroy");
	}

	/**
	 * Load-finished callback that redraws the list only while the adapter still exists.
	 */
	@Override
	public void finishLoadIssue() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Debug.log(TAG, "issue ids: "+data.getId());
		// onCreate reads this value back under the same "issue_id" key.
		outState.putInt("issue_id", data.getId());
	}	
}
