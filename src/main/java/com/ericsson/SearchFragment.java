/*
 * Runs a publication search screen: the user picks keywords, category ids and years, a background
 * thread queries the search service, sorts the results and hands them to the main thread for
 * display, and tapping a result opens a detail dialog with a download button. searchParameters is
 * filled with every category and year by initDefaultSearchParam and is then changed by the
 * parameter dialogs through the callback methods. listPublications is written by the search thread
 * and read on the main thread by onThreadCompleted and the sort dialog, while currentThread keeps
 * more than one search thread from being started. A broadcast receiver registered in onStart and
 * removed in onStop refreshes the list and the open dialog's download controls, and onResume sends
 * that broadcast itself.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.adapters.SearchAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.orm.Year;
import com.ericsson.model.search.DialogSearchParamCat;
import com.ericsson.model.search.DialogSearchParamFragment;
import com.ericsson.model.search.Search;
import com.ericsson.model.search.SearchParam;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.LoadIssueInterface;
import com.ericsson.server_com.NetworkState;
import com.ericsson.sort.Sort;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three callback interfaces so the keyword, category and year dialogs can write
 * their choices back into searchParameters, and so finishLoadIssue can refresh the result rows.
 */
public class SearchFragment extends AlertActivity implements LoadIssueInterface, DialogSearchParamFragment.DialogSearchParam, DialogSearchParamCat.DialogSearchParam {

    private static final String TAG = "SearchFragment";
    ListView searchListView;
    /**
     * Search singleton, also used as the lock in the search thread so that query bodies never
     * overlap.
     */
    Search sh;
    /**
     * Replaced as a whole by the search thread before it posts UPDATE, and sorted in place by the
     * sort dialog; it is null until the first search finishes.
     */
    ArrayList<Publications> listPublications;
    TextView txt_search_string;
    Button btn_change_cat;
    Button btn_change_year;

    SearchAdapter adapter;
    View btn_search;
    View btn_download;
    Context context;
    /**
     * Remembers the last chosen sort type: the search thread sorts new results with LastSortType,
     * and the sort dialog marks the row at that type's ordinal.
     */
    private Sort sortBy;
    /**
     * Title view of the currently open detail dialog; the broadcast receiver reads it to update
     * that dialog's download button and progress bar.
     */
    View alertviewTitle;

    /**
     * search param handlers
     */
    private SearchParam searchParameters;

    /**
     * instance of param dialogues
     */
    DialogSearchParamFragment searchParam;
    DialogSearchParamCat searchParamCat;
    DialogSearchParamCat searchParamYear;

    /**
     * alert
     */
    AlertDialog alertDialog;
    private Publications showAlertId = null; // publication of the open alert

    /**
     * Set in onCreate from the type of the btn_search view; the mobile layout has no category or
     * year buttons, so btn_change_cat and btn_change_year stay null when this is true.
     */
    private boolean isMobile = false;

    /**
     * A new handler is created on every search call, and the worker reads this field only when it
     * posts, so it may post to a newer handler; all of them forward to onThreadCompleted on the
     * main looper.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log(TAG, "onCreate");

        StaticData.getInstance(this).restoreSavePath();
        StaticData.getInstance(this).restoreScreenSize();

        setContentView(R.layout.serch_fragment);

        // The database helper has to be set before initDefaultSearchParam queries the category and
        // year DAOs below.
        HelperFactory.SetHelper(this);
        context = this;
        HelperFactory.SetHelper(context);

        sortBy = new Sort();
        searchParameters = new SearchParam();
        sh = Search.getInstance(this);

        /*************************************
         *  search param
         *  1. search keywords
         *  2. search cats list
         *  3. search years list
         * ***********************************
         */
        searchParam = new DialogSearchParamFragment();
        // The category and year dialogs share one class; the Type passed to setArray on each click
        // decides which list it shows.
        searchParamCat = new DialogSearchParamCat();
        searchParamYear = new DialogSearchParamCat();
        /**************************************/

        searchListView = (ListView) findViewById(R.id.listView_search);
        searchListView.setOnItemClickListener(show_desc);

        // An ImageButton under btn_search marks the mobile layout; any other view type selects the
        // layout that also has the category and year buttons.
        if (findViewById(R.id.btn_search) instanceof ImageButton)
            isMobile = true;
        else
            isMobile = false;

        if (isMobile) {
            btn_search = (ImageView) findViewById(R.id.btn_search);
            btn_search.setOnClickListener(search);
        } else {
            btn_search = (Button) findViewById(R.id.btn_search);
            btn_search.setOnClickListener(search);
            //change category button
            btn_change_cat = (Button) findViewById(R.id.btn_change_cat);
            btn_change_cat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category list is reloaded from the database on each click, and the
                    // current parameter object is handed to the dialog together with it.
                    searchParamCat.setArray(getCat(), DialogSearchParamCat.Type.Cat, searchParameters);
                    searchParamCat.show(getFragmentManager(), "searchParamCat");
                }
            });
            //change year button
            btn_change_year = (Button) findViewById(R.id.btn_change_year);
            btn_change_year.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchParamYear.setArray(getYear(), DialogSearchParamCat.Type.Year, searchParameters);
                    searchParamYear.show(getFragmentManager(), "searchParamYear");
                }
            });

        }

        // Must run after the buttons are bound, because on the non-mobile layout it writes their
        // labels.
        initDefaultSearchParam();

        ((EditText) findViewById(R.id.txt_search_string)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search; unlike the search button,
                // this path runs no connectivity check and no check for empty category or year
                // selections.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchParameters.setSearch_string(((TextView)
                            findViewById(R.id.txt_search_string)).getText().toString());
                    searchSynchronizedThread(searchParameters);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                // Returning false for other actions leaves them to the default editor handling.
                return handled;
            }
        });
        setActionBarTitle(R.string.actionbar_title_search);
    }

    /**
     * Returns every category as a plain Object for the dialog; on SQLException the stack trace is
     * printed and the list comes back empty.
     */
    private List<Object> getCat() {
        List<Object> cat = new ArrayList<Object>();
        try {
            if (HelperFactory.GetHelper() == null)
                HelperFactory.SetHelper(context);

            cat.addAll(HelperFactory.GetHelper().getCatDAO().getAllCat());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cat;
    }

    /**
     * Same as getCat but for years; an SQLException also yields an empty list.
     */
    private List<Object> getYear() {
        List<Object> year = new ArrayList<Object>();
        try {
            if (HelperFactory.GetHelper() == null)
                HelperFactory.SetHelper(context);

            year.addAll(HelperFactory.GetHelper().getYearsDao().getAllYears());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return year;
    }

    //set TextView for Category button and filling searchParam for all category and years
    private void initDefaultSearchParam() {
        //fill searchParam by default values
        List<Cat> listCat = new ArrayList<Cat>();
        List<Year> listYear = new ArrayList<Year>();
        try {
            listCat = HelperFactory.GetHelper().getCatDAO().getAllCat();
            listYear = HelperFactory.GetHelper().getYearsDao().getAllYears();
        } catch (SQLException e) {
            // If either query fails, the matching list stays empty, and the search button then
            // shows the not-found message instead of searching.
            e.printStackTrace();
        }
        ArrayList<Integer> id = new ArrayList<Integer>();
        for (Cat current : listCat) {
            id.add(current.getId());
        }
        ArrayList<String> year = new ArrayList<String>();
        for (Year current : listYear) {
            year.add(current.getYear());
        }

        searchParameters.setId(id);
        searchParameters.setYears(year);

        //if not phone - set TextView on Button
        if ((!isMobile) & (listCat.size() > 0) & (listYear.size() > 0)) {
            setChoiceStringCat(getString(R.string.search_fragment_field_selected_all_publications));
            setChoiceStringYear(getString(R.string.search_fragment_field_selected_all_years));
        }
    }

    public void resultFromDialogFragment(SearchParam result) {

    }

    /**
     * Copies the current text field into searchParameters, leaving the category and year
     * selections unchanged.
     */
    private void getSearchParam() {
        txt_search_string = (TextView) findViewById(R.id.txt_search_string);

        searchParameters.setSearch_string(txt_search_string.getText().toString());
    }

    /**
     * Progress dialog of the latest search call; onThreadCompleted dismisses whichever dialog this
     * field holds when a message arrives.
     */
    ProgressDialog dialog;
    Thread currentThread;
    /**
     * Message codes sent from the search thread to mHandler: UPDATE shows the new results and
     * DISMISS only closes the progress dialog.
     */
    Integer UPDATE = 1, DISMISS = 0;

    /**
     * Begin search in thread
     *
     * @param param
     */
    private void searchSynchronizedThread(final SearchParam param) {

        /**
         * Handler
         * new Handler
         */
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Runs on the main thread, so onThreadCompleted can safely touch views.
                onThreadCompleted(msg.what);

                Debug.log(TAG, "THREAD; handleMessage: " + msg);
            }
        };

        // Each call creates its own progress dialog and overwrites the field.
        dialog = new ProgressDialog(this);

        // hook to cancel an alert when we touch another part of the screen
        dialog.setCancelable(true);
        // Cancelling the dialog by touching outside it interrupts the worker.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (currentThread != null) {
                    Debug.log(TAG, "THREAD: dismiss: interrupt");
                    // An interrupt does not stop a query already in progress; the worker checks
                    // the flag only after SearchQuery returns and then discards its results.
                    currentThread.interrupt();
                    // The next search starts its own thread instead of waiting on this one.
                    currentThread = null;
                }
            }
        });

        dialog.setMessage("Loading...");
        Debug.log(TAG, "THREAD; show dialog");
        // The dialog appears even when no new thread is started below.
        if (!dialog.isShowing()) dialog.show();

        // Only one search thread runs at a time. While currentThread is non-null, a new call still
        // shows a progress dialog but starts no thread. The running thread resets the field when
        // it finishes, and cancelling the dialog resets it at once.
        if (currentThread == null) {
            currentThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Background priority keeps the search from competing with UI work.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                    // A thread started after a cancel waits here until the cancelled one leaves
                    // the block, so queries still run one at a time.
                    synchronized (sh) {
                        Debug.log(TAG, "THREAD; run");

                        // The request URL is built from the selected category ids, year strings
                        // and keyword text.
                        List<Publications> pub = sh.SearchQuery(getApplicationContext(),
                                sh.generateSearchUrl(param.getId(),
                                        param.getYears(), param.getSearch_string()));
                        ArrayList<Publications> found;
                        // A null result and an empty result are both turned into an empty list,
                        // which makes onThreadCompleted show the not-found message.
                        if (pub != null && !pub.isEmpty()) {
                            found = new ArrayList<Publications>(pub);
                            if (sortBy == null)
                                sortBy = new Sort();
                            // New results are sorted with the last sort type so that they keep the
                            // order the user picked earlier.
                            sortBy.SortBy(found, Sort.SortType.LastSortType);
                        } else {
                            found = new ArrayList<Publications>();
                        }

                        // Cancelling the progress dialog interrupts this thread. Its results are
                        // then dropped and no UPDATE is posted, so the list view and the list that
                        // sorting works on keep their previous content.
                        if (!Thread.currentThread().isInterrupted()) {
                            // The list is assigned before UPDATE is posted, so the main thread
                            // reads the new results when it handles the message.
                            listPublications = found;
                            Message completeMessage =
                                    mHandler.obtainMessage(UPDATE);
                            completeMessage.sendToTarget();
                        } else {
                            Debug.log(TAG, "THREAD: isInterrupted");
                        }
                    }
                    Debug.log(TAG, "THREAD; run: ! synchronized ");

                    //close dialog on the end of work
                    Message completeMessage =
                            mHandler.obtainMessage(DISMISS);
                    // DISMISS is posted whether or not the results were kept, so the progress
                    // dialog also closes after an interrupted run.
                    completeMessage.sendToTarget();
                    // Clearing the field lets the next searchSynchronizedThread call start a new
                    // thread. A cancelled thread leaves the field to the one that replaced it.
                    if (currentThread == Thread.currentThread())
                        currentThread = null; // break and thread finish job
                }
            });
            currentThread.start();
        }
    }

    /**
     * Handler what event
     *
     * @param what
     */
    private void onThreadCompleted(Integer what) {
        // onDestroy drops the list view, so a search that ends after it has nothing to show.
        if (searchListView == null) return;
        // With results the list is shown and the not-found text hidden; with an empty list it is
        // the other way round.
        if (what == UPDATE) {
            Debug.log(TAG, "THREAD; onThreadCompleted");
            //update listView
            if (listPublications != null) {
                if (listPublications.size() > 0) {
                    TextView message_not_found = (TextView) findViewById(R.id.message_not_found);
                    message_not_found.setVisibility(View.GONE);

                    adapter = new SearchAdapter(SearchFragment.this, listPublications);
                    searchListView.setAdapter(adapter);
                    searchListView.setVisibility(View.VISIBLE);
                } else {
                    searchListView.setVisibility(View.GONE);
                    TextView message_not_found = (TextView) findViewById(R.id.message_not_found);
                    message_not_found.setVisibility(View.VISIBLE);
                }
            }
        }

        //dismiss
        if (dialog != null)
            if (dialog.isShowing()) {
                // This runs for both UPDATE and DISMISS, and the isShowing check turns the second
                // dismiss into a no-op.
                Debug.log(TAG, "THREAD; dismiss dialog");
                dialog.dismiss();
            }
    }

    /**
     * search thread
     */
    AsyncTask thread = null;

    /**
     * Runs the same query through an AsyncTask; the field is assigned on the first call and not
     * reset in this code, so only that first call starts a task and later calls only log.
     */
    private void searchThread(SearchParam param) {
        //AsynkTask
        if (thread == null) {
            thread = new AsyncTask<SearchParam, Void, Void>() {
                ProgressDialog dialog;

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) interrupts the worker, and a cancelled AsyncTask skips
                        // onPostExecute, so the list keeps its previous content.
                        cancel(true);
                    }
                };

                @Override
                protected void onPreExecute() {
                    dialog = new ProgressDialog(SearchFragment.this);
                    // set a custom cancel listener to stop searching when we click out of the
                    // window
                    dialog.setCancelable(true);
                    dialog.setOnCancelListener(cancelListener);
                    dialog.setMessage("Loading...");

                    dialog.show();
                }

                ;

                @Override
                protected Void doInBackground(SearchParam... params) {
                    SearchParam sparam = params[0];
                    List<Publications> pub = sh.SearchQuery(getApplicationContext(),
                            sh.generateSearchUrl(sparam.getId(),
                                    sparam.getYears(), sparam.getSearch_string()));
                    // Unlike the thread version, a null result leaves the previous list in place,
                    // while an empty result replaces it.
                    if (pub != null) {
                        listPublications = new ArrayList<Publications>(pub);
                        if (sortBy == null)
                            sortBy = new Sort();

                        sortBy.SortBy(listPublications, Sort.SortType.LastSortType);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    if (listPublications != null) {
                        if (listPublications.size() > 0) {
                            TextView message_not_found = (TextView) findViewById(R.id.message_not_found);
                            message_not_found.setVisibility(View.GONE);

                            adapter = new SearchAdapter(SearchFragment.this, listPublications);
                            searchListView.setAdapter(adapter);
                            searchListView.setVisibility(View.VISIBLE);
                        } else {
                            searchListView.setVisibility(View.GONE);
                            TextView message_not_found = (TextView) findViewById(R.id.message_not_found);
                            message_not_found.setVisibility(View.VISIBLE);
                        }
                    }

                    dialog.dismiss();
                }
            };


            // The status check only logs and does not stop the execute call below.
            if (thread.getStatus() != AsyncTask.Status.RUNNING) {
                Debug.log(TAG, "Duplicates; thread not RUNNING: start");
            }
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        } else {
            Debug.log(TAG, "Duplicates; thread is RUNNING");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_searchfragment_sort, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * show the sort order dialog for the list of Publications
     */
    private void sortBy() {
        // Builds a single-choice dialog whose rows come from the sort string array.
        AlertDialog.Builder alert = new AlertDialog.Builder(SearchFragment.this);
        LayoutInflater inflater = getLayoutInflater();
        View alertview = inflater.inflate(R.layout.search, null);

        ListView sortByList = (ListView) alertview.findViewById(R.id.listView1);
        sortByList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The checked row is the ordinal of the last sort type, while clicks map rows 0, 1 and 2
        // to Title, Type and Date, so the string array, the enum order and the switch below must
        // list them in the same order.
        String[] sortList = getResources().getStringArray(R.array.search_fragment_alert_sort_array);
        ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, sortList);
        sortByList.setAdapter(adapter_sort);

        //set active sort by item
        sortByList.setItemChecked(sortBy.getLastSort().ordinal(), true);

        View alertviewSortByTitle = inflater.inflate(R.layout.search_popup_sort_by_title, null);
        ((TextView) alertviewSortByTitle.findViewById(R.id.txt_sort_by_title)).setText(R.string.search_fragment_alert_sort_title);
        alert.setCustomTitle(alertviewSortByTitle);
        alert.setView(alertview);

        final AlertDialog alertDialog = alert.create();
        // The dialog is shown before the listeners are attached; both listeners only cancel it, so
        // the order does not matter.
        alertDialog.show();

        // Ok button
        Button btn_sort_ok = (Button) alertview.findViewById(R.id.btn_sort_ok);

        sortByList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * choice listView items
                 */
                if (listPublications != null && listPublications.size() > 0) {
                    // Sorting works in place on listPublications, and notifyDataSetChanged then
                    // redraws the rows through the adapter.
                    switch (position) {
                        case 0:
                            sortBy.SortBy(listPublications, Sort.SortType.Title);
                            adapter.notifyDataSetChanged();
                            break;
                        case 1:
                            sortBy.SortBy(listPublications, Sort.SortType.Type);
                            adapter.notifyDataSetChanged();
                            break;
                        case 2:
                            sortBy.SortBy(listPublications, Sort.SortType.Date);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
                // Any row click closes the dialog, even when there are no results to sort.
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

    /**
     * choice search params
     */
    private void menuSearchParam() {
        // The keyword dialog's result comes back through resultFromDialogSearchParam, which
        // replaces the whole parameter object.
        searchParam.show(getFragmentManager(), "searchParam");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            case R.id.menu_sort:
                sortBy();
                break;

            case R.id.menu_search_param:
                menuSearchParam();
                break;

            default:
                break;
        }

        // Both sort and parameter items also fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each broadcast, refreshes the result rows and, if a detail dialog is showing and
     * getStatusOfPublication reports false for its publication (the state in which show_desc
     * leaves the progress bar hidden), hides the progress bar and shows the download button only
     * when the DAO says the publication is not yet downloaded.
     */
    private final BroadcastReceiver notify_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.log(TAG, "notify_update");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                Debug.log(TAG, "notify_update, adapter != null");
            }
            if (alertviewTitle != null && alertviewTitle.isShown()) {
                Debug.log(TAG, "notify_update, alertviewTitle != null");
                if (!Download.getInstance(context).getStatusOfPublication(showAlertId)) {
                    Debug.log(TAG, "notify_update, getStatusOfPublication == true");
                    Log.e("Download", "ORM >>>>>>>");
                    try {
                        // showAlertId is set in show_desc together with alertviewTitle, so it is
                        // non-null whenever this branch is reached.
                        if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(showAlertId.getId())) {
                            Log.e("Download", "in try -> in if");
                            ((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.GONE);
                            alertviewTitle.findViewById(R.id.btn_download).setVisibility(View.GONE);
                        } else {
                            ((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.GONE);
                            alertviewTitle.findViewById(R.id.btn_download).setVisibility(View.VISIBLE);
                        }
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                    }
                    Log.i("Receiver", ">>>>>>>>");
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with unregisterReceiver in onStop; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        IntentFilter intentFilter_update = new IntentFilter();
        intentFilter_update.addAction(Constants.notifyDataSetChanged);
        registerReceiver(notify_update, intentFilter_update);
    }

    @Override
    public void onResume() {
        // onStart has already registered the receiver, so this broadcast reaches it and refreshes
        // the list and dialog after the user returns to the screen.
        Intent notifyDataChanged = new Intent();
        notifyDataChanged.setAction(Constants.notifyDataSetChanged);
        context.sendBroadcast(notifyDataChanged);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(notify_update);
        Log.d("SearchFragment", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The category and year dialogs are closed when the screen pauses.
        if (searchParamCat.isVisible()) {
            searchParamCat.dismiss();
        }
        if (searchParamYear.isVisible()) {
            searchParamYear.dismiss();
        }
    }

    /**
     * setters
     */
    public void setSearchParam(SearchParam param) {
        // Replaces the whole object, so later category or year changes go into the object the
        // keyword dialog returned.
        searchParameters = param;
    }

    public void setSearchParamCat(List<Integer> cat) {
        this.searchParameters.setId(cat);
    }

    public void setSearchParamYear(List<String> year) {
        this.searchParameters.setYears(year);
    }

    @Override
    public void setChoiceStringCat(String chString) {
        // btn_change_cat exists only on the non-mobile layout and is null when isMobile is true.
        btn_change_cat.setText(chString);
    }

    @Override
    public void setChoiceStringYear(String chString) {
        btn_change_year.setText(chString);
    }

    @Override
    public void onDestroy() {
        // Drops references when the activity is destroyed; onThreadCompleted returns early once
        // searchListView is null.
        sortBy = null;
        adapter = null;
        listPublications = null;
        alertviewTitle = null;
        searchListView = null;
        sh = null;
        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    /**
     * Opens a detail dialog for the tapped publication with its description, date and download
     * controls.
     */
    AdapterView.OnItemClickListener show_desc = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (adapter.getCount() >= position) {
                final Publications currentPub = adapter.getItem(position);
                // custom ListView dialog
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(SearchFragment.this);
                LayoutInflater inflater = getLayoutInflater();
                alertviewTitle = inflater.inflate(R.layout.search_popup_title, null);
                View alertviewContent = inflater.inflate(R.layout.search_popup, null);

                // The title view is tagged with the publication id.
                alertviewTitle.setTag(currentPub.getId());

                alert.setCustomTitle(alertviewTitle);
                alert.setView(alertviewContent);

                WebView desc = ((WebView) alertviewContent.findViewById(R.id.webView1));

                // The inline style limits images and blocks to the WebView width, and the asset
                // base URL lets style.css load from the app's assets folder.
                String img_tag = "<style type=\"text/css\">\n" +
                        "        img {max-width: 100%;height:initial;} div,p,span,a {max-width: 100%;}\n        </style>";
                String data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + img_tag + currentPub.getPdf_desc();
                desc.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);
                desc.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true keeps taps on links from navigating inside the
                        // description view.
                        return true;
                    }
                });

                ((TextView) alertviewTitle.findViewById(R.id.txt_Title)).setText(currentPub.getTitle());
                // The long literal makes the product long, so 1,500,000,000 seconds becomes
                // 1,500,000,000,000 ms without int overflow.
                Date date = new Date(currentPub.getFirst_publish() * 1000L); // seconds to milliseconds
                ((TextView) alertviewTitle.findViewById(R.id.txt_Date)).setText(
                        DateFormat.format("dd MMMM yyyy HH:mm:ss", date));

                // The shown dialog is kept so the next item tap can dismiss it.
                alertDialog = alert.show();

                // The download control is an ImageView on the mobile layout and a Button on the
                // other one.
                if (isMobile) {
                    btn_download = (ImageView) alertviewTitle.findViewById(R.id.btn_download);
                } else {
                    btn_download = (Button) alertviewTitle.findViewById(R.id.btn_download);
                }

                try {
                    btn_download.setTag(currentPub.getId());
                    // Recorded so the broadcast receiver can check this publication's download
                    // state later.
                    showAlertId = currentPub;

                    HelperFactory.SetHelper(context);
                    // If a download is in progress the progress bar is shown; if it is not yet
                    // downloaded the button is shown; if it is already downloaded, neither is
                    // changed and the layout's default visibility applies.
                    if (Download.getInstance(context).getStatusOfPublication(currentPub)) {
                        ((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub)).setVisibility(View.VISIBLE);
                    } else if (!HelperFactory.GetHelper().getPublicationsDAO().isDownload(currentPub.getId())) {
                        btn_download.setVisibility(View.VISIBLE);
                    }

                    btn_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only when isConnectedDialog returns true is the publication queued;
                            // the button is swapped for the progress bar at once, and the receiver
                            // swaps them back later.
                            if (NetworkState.isConnectedDialog(getApplicationContext())) {
                                Debug.log(TAG, "NetworkState.isConnectedDialog == true");
                                ProgressBar progress_download_pub = ((ProgressBar) alertviewTitle.findViewById(R.id.progress_download_pub));
                                btn_download.setVisibility(View.GONE);
                                progress_download_pub.setVisibility(View.VISIBLE);

                                Download.getInstance(context).setPubToDownload(currentPub);
                            }
                        }
                    });

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Starts a search from the search button once the connectivity and selection checks pass.
     */
    View.OnClickListener search = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Debug.log(TAG, "search");

            // On the non-mobile layout the text field is read here too, although the branch below
            // reads it again.
            if (!isMobile)
                getSearchParam();
            // Without an internet connection the click does nothing.
            if (NetworkState.isConnectingToAnyInternet(context)) {

                // At least one year and one category must be selected; otherwise the list is
                // cleared and the not-found message is shown without querying.
                if (searchParameters.getYears().size() > 0 && searchParameters.getId().size() > 0) {

                    searchParameters.setSearch_string(((TextView) findViewById(R.id.txt_search_string)).getText().toString());

                    Debug.log(TAG, "search, getSearch_string() : " + searchParameters.getSearch_string());

                    searchSynchronizedThread(searchParameters);
                } else {
                    /**
                     * clear ListView, delete adapter data
                     */
                    searchListView.setAdapter(null);
                    searchListView.setVisibility(View.GONE);
                    ((TextView)
                            findViewById(R.id.message_not_found)).
                            setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void resultFromDialogSearchParam(SearchParam param) {
        // Keyword dialog result: replaces the whole parameter object.
        setSearchParam(param);
    }

    @Override
    public void resultFromDialogSearchParamCat(List<Integer> cat) {
        // Category dialog result: replaces only the id list in the current parameter object.
        setSearchParamCat(cat);
    }

    @Override
    public void resultFromDialogSearchParamYear(List<String> year) {
        // Year dialog result: replaces only the year list in the current parameter object.
        setSearchParamYear(year);
    }

    @Override
    public void finishLoadIssue() {
        // Refreshes the result rows, for example to update their download state; it does nothing
        // before the first search has created an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
