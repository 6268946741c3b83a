/*
 * Tests the search screen, SearchFragment, which is built and run as an activity, against the
 * server's data. setUp starts the app, clicks the search menu item and builds the intent it
 * started. start fills the keyword field, clicks search and returns the fragment's currentThread.
 * results polls until the fragment's progress dialog is gone, idling the main looper so the work
 * the thread posts gets applied. Two tests hold a monitor, either the Search singleton or the HTTP
 * client, so the search thread stays blocked while the test cancels or closes the screen. This
 * fixes the order of thread work and UI events instead of leaving them to race.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.subscription.HttpClientSingleton;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<SearchFragment> screen;
    private SearchFragment search;

    @Before
    public void setUp() throws Exception {
        MainActivity main = Host.startApp();
        shadowOf(main).clickMenuItem(R.id.menu_search);
        screen = Robolectric.buildActivity(SearchFragment.class, shadowOf(main).getNextStartedActivity()).setup();
        search = screen.get();
    }

    /** Starts a search whose thread waits on the search lock until the caller lets it go. */
    private Thread start(String keywords) {
        ((EditText) search.findViewById(R.id.txt_search_string)).setText(keywords);
        // currentThread is read right after the click, so it names the thread that this click
        // started.
        search.findViewById(R.id.btn_search).performClick();
        return search.currentThread;
    }

    /** Runs the search button and waits for the search thread to hand back its answer. */
    private ListView searchFor(String keywords) throws Exception {
        start(keywords);
        return results();
    }

    /**
     * Polls every 20 ms for up to 20 s, idling the main looper each time so that posted results
     * run and the dialog gets dismissed. A dialog that is null or already closed returns at once.
     * On timeout it still returns the list, and the caller's assertions fail.
     */
    private ListView results() throws Exception {
        ListView results = (ListView) search.findViewById(R.id.listView_search);
        long end = System.currentTimeMillis() + 20000;
        while ((search.dialog != null && search.dialog.isShowing()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    /**
     * A TreeSet drops order and duplicates, so the comparison with Set.of checks only which ids
     * were listed. Every item must be a Publications.
     */
    private static Set<Integer> ids(ListAdapter results) {
        Set<Integer> ids = new TreeSet<Integer>();
        for (int i = 0; i < results.getCount(); i++) {
            ids.add(((Publications) results.getItem(i)).getId());
        }
        return ids;
    }

    /** Keywords list the server's matches; the popup downloads one; sorting reorders them. */
    @Test
    public void keywordsListMatchesAndPopupDownloads() throws Exception {
        ListView results = searchFor("network management");
        assertEquals(Set.of(4010, 5010, 30052, 30102), ids(results.getAdapter()));

        shadowOf(search).clickMenuItem(R.id.menu_sort);
        // The first sort option must put "Network management 1/2015" at the top of the same
        // adapter.
        shadowOf((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(0);
        assertEquals("Network management 1/2015", ((Publications) results.getAdapter().getItem(0)).getTitle());

        // Sorting has moved the rows, so the row for 4010 is looked up instead of assumed.
        int row = 0;
        while (((Publications) results.getAdapter().getItem(row)).getId() != 4010) {
            row++;
        }
        shadowOf(results).performItemClick(row);
        View title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_Title);
        assertEquals("White paper: Network management", ((TextView) title).getText().toString());
        // The popup's download button must leave 4010 marked as downloaded once the work has
        // settled.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_download).performClick();
        Host.settle();
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().getPubForId(4010).isDownload());
    }

    /** A cancelled search shows nothing and sorts nothing; the next search runs at once. */
    @Test
    public void cancelledSearchIsDroppedAndTheNextRuns() throws Exception {
        Thread cancelled;
        // Holding the Search monitor keeps the thread from working. The dialog is cancelled and
        // the cancel is processed while the lock is held, so the thread only resumes after its
        // search has been cancelled.
        synchronized (Search.getInstance(search)) {
            cancelled = start("cloud");
            search.dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        cancelled.join(20000);
        shadowOf(search).clickMenuItem(R.id.menu_sort);
        shadowOf((ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listView1)).performItemClick(0);
        // Sorting with no results must not create an adapter, so the cancelled search left nothing
        // behind.
        assertNull(((ListView) search.findViewById(R.id.listView_search)).getAdapter());

        synchronized (Search.getInstance(search)) {
            start("cloud");
            search.dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // A new search starts while the cancelled one still waits on the lock. After release
            // only its four network management results may show, not the cancelled cloud results.
            start("network management");
        }
        assertEquals(Set.of(4010, 5010, 30052, 30102), ids(results().getAdapter()));
    }

    /** A search that ends after its screen is closed changes nothing. */
    @Test
    public void searchEndingAfterTheScreenClosesIsDropped() throws Exception {
        Thread running;
        synchronized (HttpClientSingleton.getInstance()) {
            running = start("cloud");
            // Waits until the thread is blocked on the HTTP client's monitor. The loop has no time
            // limit, so a thread that never blocks there hangs the test.
            while (running.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // The screen is torn down while the request is held. When the lock is released the
            // answer arrives late, and handling it must not fail on the destroyed screen.
            screen.pause().stop().destroy();
        }
        running.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isDestroyed());
    }

    /** The phone filter dialog's categories and years reach the server's query. */
    @Test
    public void filterDialogNarrowsTheQuery() throws Exception {
        shadowOf(search).clickMenuItem(R.id.menu_search_param);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment filter = (DialogFragment) search.getFragmentManager().findFragmentByTag("searchParam");
        ListView list = (ListView) filter.getDialog().findViewById(R.id.listView1);
        // Rows: PUBLICATIONS, Ericsson Review, RESEARCH PAPER, WHITE PAPER, YEAR, 2015, 2014, 2013, 2012.
        for (int row : new int[] {1, 2, 5, 6, 8}) {
            list.setItemChecked(row, false);
        }
        filter.getDialog().findViewById(R.id.button1).performClick();
        assertEquals(Set.of(4002, 4006, 4010), ids(searchFor("").getAdapter()));
    }

    /** With no category chosen nothing is asked and the not-found message shows. */
    @Test
    public void noCategoryShowsNotFound() throws Exception {
        // An empty category list means no query is sent, so the list hides and the not-found
        // message shows.
        search.setSearchParamCat(new java.util.ArrayList<Integer>());
        ListView results = searchFor("cloud");
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.message_not_found).getVisibility());
    }

    /** On a large screen, the year button opens its own dialog, whose choice reaches the query. */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenYearDialog() throws Exception {
        Button years = (Button) search.findViewById(R.id.btn_change_year);
        assertEquals(search.getString(R.string.search_fragment_field_selected_all_years), years.getText().toString());
        years.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) search.getFragmentManager().findFragmentByTag("searchParamYear");
        ListView list = (ListView) dialog.getDialog().findViewById(R.id.listView_cat);
        // Clicks every row but the first. The button then reads 2015, and of the four network
        // management matches only 30102 remains.
        for (int row = 1; row < list.getCount(); row++) {
            shadowOf(list).performItemClick(row);
        }
        dialog.getDialog().findViewById(R.id.btn_filter_ok).performClick();
        assertEquals("2015", years.getText().toString());
        assertEquals(Set.of(30102), ids(searchFor("network management").getAdapter()));
    }
}
