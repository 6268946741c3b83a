/*
 * Lists archived publications. update() reads all issues, skips the first seven and refills the
 * shared publications list with the publications of the rest, then sorts it. IssueAdapter holds
 * that same list, so every refill is followed by notifyDataSetChanged. Refreshes happen in
 * onCreate, onResume and on the notifyDataSetChanged broadcast, which is registered only between
 * onStart and onStop. A tap on a downloaded publication opens the reader unless the adapter is in
 * edit mode; the menu toggles edit mode and opens a sort dialog.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.adapters.IssueAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.LoadIssueInterface;
import com.ericsson.sort.SortIssuePublication;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IssueArchive extends AlertActivity implements LoadIssueInterface {

    private IssueAdapter adapter;
    private ListView archiveListView;
    private boolean bIsEdit = true;
    List<Publications> publications;
    private SortIssuePublication sortBy;

    /**
     * Registered only from onStart to onStop, so adapter is still non-null whenever this runs.
     */
    private final BroadcastReceiver notify_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
            adapter.notifyDataSetChanged();
            Debug.log("IssueArchive", "notify_update");
        }
    };

    /**
     * The flag raised at construction is cleared again in onStop.
     */
    public IssueArchive() {
        MainActivity.isInit = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setActionBarTitle(R.string.actionbar_title_archive);
        this.setContentView(R.layout.archive_info);

        ((TextView)findViewById(R.id.txt_ArchiveTitle)).setText(getString(R.string.title_archive_review));

        StaticData.getInstance(this).restoreSavePath();

        // sortBy and publications must exist before update runs, since update clears the list and
        // sorts with sortBy.
        sortBy = new SortIssuePublication();
        publications = new ArrayList<Publications>();

        update();

        // The adapter gets the same list instance that update clears and refills, so no new
        // adapter is needed after a refresh.
        adapter = new IssueAdapter(this, publications);
        archiveListView = (ListView) findViewById(R.id.lv_archive);
        archiveListView.setAdapter(adapter);

        archiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so position indexes publications directly; taps on items
                // not yet downloaded are ignored.
                if(publications.get(position).isDownload()) {
                    show_reader(publications.get(position));
                }
            }
        });
    }

    private void update() {
        // The helper is set before GetHelper is used below.
        HelperFactory.SetHelper(getApplicationContext());
        ArrayList<Integer> id_issue = new ArrayList<Integer>();

        try {
            List<Issue> issue = HelperFactory.GetHelper().getIssueDao().getAllIssue();
            // Everything after the first seven issues belongs to the archive
            List<Issue> archive = issue.subList(Math.min(7, issue.size()), issue.size());
            for (Issue current : archive) {
                id_issue.add(current.getId());
            }
        } catch (SQLException e1) {
            // If the issue query fails, id_issue stays empty and publications are then requested
            // for no ids.
            e1.printStackTrace();
        }

        try {
            // The list is cleared before adding, so a failing publications query leaves it empty
            // rather than stale.
            publications.clear();
            publications.addAll(HelperFactory.GetHelper().getPublicationsDAO().getAllPublicationsForIssue(id_issue));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Every refresh is sorted again with LastSortType, so reloads do not keep the DAO's order.
        sortBy.SortBy(publications, SortIssuePublication.SortType.LastSortType);
    }

    public void show_reader(Publications pub) {
        Debug.log("DeleteDeleted ID IssueArchive", "show_reader");
        // While the adapter is in edit mode, taps do not open the reader.
        if(adapter.getIsEdit() == false) {
            Intent show_reader = new Intent(this, MainReaderActivity.class);
            show_reader.putExtra("pubId", pub.getId());
            startActivity(show_reader);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_review_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_edit:
            // bIsEdit starts true and means the next press enters edit mode. The first press shows
            // the pressed icon and sets it false; the second restores the normal icon.
            if (bIsEdit == true)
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

    private void sortBy() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View alertview = inflater.inflate(R.layout.search, null);
        ListView sortByList = (ListView) alertview.findViewById(R.id.listView1);

        sortByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        String[] sortList = this.getResources().getStringArray(R.array.issue_archive_alert_sort_array);

        ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, sortList);
        sortByList.setAdapter(adapter_sort);
        // Rows are checked by enum ordinal, so the string array must list sort types in SortType
        // order; the click handler maps row 0 to Title and row 1 to Date.
        sortByList.setItemChecked(sortBy.getLastSort().ordinal(), true);

        LayoutInflater alertviewInflaterSortByTitle = this.getLayoutInflater();
        View alertviewSortByTitle = alertviewInflaterSortByTitle.inflate(R.layout.search_popup_sort_by_title, null);
        ((TextView)alertviewSortByTitle.findViewById(R.id.txt_sort_by_title)).setText(R.string.search_fragment_alert_sort_title);
        alert.setCustomTitle(alertviewSortByTitle);

        alert.setView(alertview);

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        Button btn_sort_ok = (Button) alertview.findViewById(R.id.btn_sort_ok);

        sortByList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty or null list is not sorted, but the dialog still closes below.
                if (publications != null && publications.size() > 0) {
                    switch (position) {
                    case 0:
                        sortBy.SortBy(publications, SortIssuePublication.SortType.Title);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        sortBy.SortBy(publications, SortIssuePublication.SortType.Date);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                    }
                }
                // Any row tap closes the dialog, whether or not a sort was applied.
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
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);

        IntentFilter intentFilter_update = new IntentFilter();
        intentFilter_update.addAction(Constants.notifyDataSetChanged);
        // Registered here and unregistered in onStop, so broadcasts are handled only while the
        // activity is visible.
        registerReceiver(notify_update, intentFilter_update);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        MainActivity.isInit = false;
        unregisterReceiver(notify_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on each resume, so a first launch runs update twice: once in
        // onCreate and once here.
        update();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Clearing adapter is why finishLoadIssue checks it for null before notifying.
        adapter = null;
        archiveListView = null;
        super.onDestroy();
        Debug.log("Issue", "onDestroy");
    }

    @Override
    public void finishLoadIssue() {
        if(adapter!= null){
            adapter.notifyDataSetChanged();
        }
    }

}
