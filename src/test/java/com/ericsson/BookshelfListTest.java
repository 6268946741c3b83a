/*
 * Checks the bookshelf's list mode and deletion against a freshly started app. Each test starts
 * from Host.startApp, so database, files and singletons come from a clean process, and the tests
 * read publications back through the DAO to see what a step did. Deletions are queued, so every
 * check of their result follows Host.settle. The list helpers fetch the adapter anew on each call,
 * because switching views or deleting can install a new one.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.delete.Delete;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.model.staticdata.StaticData;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookshelfListTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    /**
     * Returns null once the row is gone, which the delete checks rely on.
     */
    private Publications pub(int id) throws Exception {
        return HelperFactory.GetHelper().getPublicationsDAO().getPubForId(id);
    }

    private ListAdapter listView() {
        // Read anew on each call, since sorting or deleting may swap in a new adapter.
        return ((BookShelf_ListView_Fragment) main.getFragmentManager().findFragmentByTag("bookshelf_listview")).getListAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < listView().getCount(); i++) {
            titles.add(((Publications) listView().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Opens the sort menu and clicks entry choice of its dialog list; the tests use 0 for title
     * order, 2 for newest first publication first, and 1 for an order that puts the research
     * papers first.
     */
    private void sortBy(int choice) {
        shadowOf(main).clickMenuItem(R.id.menu_sort);
        ListView choices = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.listView1);
        shadowOf(choices).performItemClick(choice);
    }

    /** The list flips in, sorts, deletes in edit mode, and the grid flips back. */
    @Test
    public void listSortsAndDeletes() throws Exception {
        // Fetches the files of publication 4001, so the later check that deleting removes its
        // folder has a folder to look for.
        Search.getInstance(main).downloadAllDataPublication(pub(4001));
        shadowOf(main).clickMenuItem(R.id.menu_list);
        Host.settle();
        // Eight rows before the delete, and one fewer after it.
        assertEquals(8, listView().getCount());

        sortBy(0);
        // Sorts a copy of the shown titles, so equality proves the list was already in ascending
        // title order.
        List<String> sorted = new ArrayList<String>(titles());
        java.util.Collections.sort(sorted);
        assertEquals(sorted, titles());
        sortBy(2);
        // Each row's first-publish value must be at least the next one's, which means descending
        // order.
        for (int i = 1; i < listView().getCount(); i++) {
            assertTrue(((Publications) listView().getItem(i - 1)).getFirst_publish()
                    >= ((Publications) listView().getItem(i)).getFirst_publish());
        }
        sortBy(1);
        // Only the first four titles are checked.
        assertTrue(titles().subList(0, 4).stream().allMatch(title -> title.startsWith("Research")));

        shadowOf(main).clickMenuItem(R.id.menu_edit);
        // Looks the row up by title, since its position depends on the last sort.
        int row = titles().indexOf("White paper: Radio networks");
        // Builds the row fresh with a throwaway ListView as parent, giving a view whose delete
        // button can be clicked directly.
        View view = listView().getView(row, null, new ListView(main));
        // The delete button shows only because edit mode was switched on just above.
        assertEquals(View.VISIBLE, view.findViewById(R.id.imgBtn_delete).getVisibility());
        view.findViewById(R.id.imgBtn_delete).performClick();
        Host.settle();
        // The delete removes both the database row and the publication's folder under the save
        // path.
        assertNull(pub(4001));
        assertFalse(new File(StaticData.getSavePath() + "/Publications/4001").exists());
        assertEquals(7, listView().getCount());

        // Switching back must add the grid fragment again under its tag.
        shadowOf(main).clickMenuItem(R.id.menu_grid);
        Host.settle();
        assertTrue(main.getFragmentManager().findFragmentByTag("bookshelf").isAdded());
    }

    /** A long press on paper covers selects them and the action mode deletes them. */
    @Test
    public void gridActionModeDeletesSelected() throws Exception {
        // Row 4 of the shelf adapter is the white papers shelf row.
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) main.getFragmentManager().findFragmentByTag("bookshelf");
        Adapter adapter = (Adapter) shelf.getListAdapter();
        ViewGroup row = (ViewGroup) adapter.getView(4, null, shelf.getListView()).findViewById(R.id.gv_shelf);
        // Each slot of gv_shelf is a container whose first child is the cover, tagged with its
        // Book.
        View first = ((ViewGroup) row.getChildAt(0)).getChildAt(0);
        View second = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        int firstId = ((com.ericsson.model.objects.Book) first.getTag()).getId();
        int secondId = ((com.ericsson.model.objects.Book) second.getTag()).getId();
        // The long press starts the action mode and selects the first cover; a plain click while
        // the mode is active adds the second.
        first.performLongClick();
        second.performClick();
        // mActionMode is private, so it is read by reflection to press the mode's delete item
        // directly.
        Field mode = Adapter.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(adapter)).getMenu().performIdentifierAction(R.id.menu_action_delete, 0);
        Host.settle();
        assertNull(pub(firstId));
        assertNull(pub(secondId));
        // Eight downloaded publications minus the two selected leave six.
        assertEquals(6, HelperFactory.GetHelper().getPublicationsDAO().getPublicationsDownloaded().size());

        // The white papers row now holds two covers; a long press on one of its empty slots selects nothing.
        assertNull(mode.get(adapter));
        ViewGroup shorter = (ViewGroup) adapter.getView(4, null, shelf.getListView()).findViewById(R.id.gv_shelf);
        // performLongClick returns false, so no listener handled the press on the empty fourth
        // slot.
        assertFalse(((ViewGroup) shorter.getChildAt(3)).getChildAt(0).performLongClick());
    }

    /** Deleting a review article keeps its row with the flags cleared; any other row goes. */
    @Test
    public void deleteKeepsReviewRows() throws Exception {
        Publications article = pub(30091);
        // Marks the review article as downloaded and new and saves that, so the delete has flags
        // to clear.
        article.setDownloadStat(true);
        article.setNew(true);
        HelperFactory.GetHelper().getPublicationsDAO().update(article);
        // Fetches its files, so the folder check below tests a real removal.
        Search.getInstance(main).downloadAllDataPublication(article);

        // Both deletions are queued before settling, so one settle runs them in turn.
        Delete.getInstance(main).setPubToDelete(pub(30091));
        Delete.getInstance(main).setPubToDelete(pub(5001));
        Host.settle();
        // The review article's row survives with both flags off, while 5001 is gone entirely.
        assertFalse(pub(30091).isDownload() || pub(30091).isNew());
        assertFalse(new File(StaticData.getSavePath() + "/Publications/30091").exists());
        assertNull(pub(5001));
    }

    /** Help shows the version from the manifest. */
    @Test
    public void helpShowsVersion() {
        shadowOf(main).clickMenuItem(R.id.menu_help);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The text must match exactly, including the 'App version: ' prefix.
        assertEquals("App version: 1.0.0", shadowOf(dialog).getMessage().toString());
    }
}
