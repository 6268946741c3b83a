/*
 * Checks the shelf's data and behaviour from a cold start. Each test begins with Host.newProcess,
 * which clears the app's singletons and open database without starting anything, so the test
 * builds MainActivity itself and uses Host.settle to let its background loading finish. The shelf
 * adapter's model, a list of Item_bookshelf rows, is read directly to check what the shelf would
 * show. Two tests race the AsyncTask pool against the main looper, to pin down which thread may
 * change that model and which late image loads may reach a reused row.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.Item_bookshelf;
import com.ericsson.model.orm.DatabaseHelper;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.staticdata.StaticData;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** The first start seeds the database and the shelf shows its three sections from it. */
    @Test
    public void firstStartShowsSeededShelf() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        // Makes GetHelper non-null for the checks; this also raises OpenHelperManager's use count
        // by one.
        HelperFactory.SetHelper(activity);
        // All nine seeded issues, 3001 to 3009, must exist after the first start.
        for (int id = 3001; id <= 3009; id++) {
            assertNotNull(HelperFactory.GetHelper().getIssueDao().getIssueForId(id));
        }
        assertEquals(4, HelperFactory.GetHelper().getPublicationsDAO()
                .getPublicationsForId(activity.getResources().getInteger(R.integer.white_papers_id)).size());

        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf");
        ListAdapter list = shelf.getListAdapter();
        List<String> sections = new ArrayList<String>();
        List<Book.Type> books = new ArrayList<Book.Type>();
        // Walks the rows in order, keeping section titles and the type of every book in the other
        // rows.
        for (Item_bookshelf item : ((Adapter) list).getDataforbookshelf()) {
            if (item.getType() == Item_bookshelf.Type.section) {
                sections.add(item.getTitle());
            } else {
                for (Book book : item.getBook()) {
                    books.add(book.getType());
                }
            }
        }
        assertEquals(List.of("Ericsson Review", "White papers", "Research papers"), sections);
        // Seven issue covers and the issue archive tile, then four covers of each kind of paper.
        assertEquals(7, books.subList(0, 8).stream().filter(t -> t == Book.Type.Issue).count());
        assertEquals(Book.Type.Archive, books.get(7));
        assertEquals(16, books.size());
        // Indices 8 to 15 are the four white papers and the four research papers.
        assertTrue(books.subList(8, 16).stream().allMatch(t -> t == Book.Type.Publication));
    }

    /** A rebuilt shelf model is swapped in on the UI thread, not changed under the list. */
    @Test
    public void shelfModelChangesOnTheUiThread() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        Adapter adapter = (Adapter) ((Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf")).getListAdapter();
        // Row 1 is the first issue row; its object identity shows whether the model was replaced.
        Item_bookshelf shown = adapter.getDataforbookshelf().get(1);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        // Starts a rebuild of the model on the AsyncTask pool.
        adapter.updateAsyncTask();
        // Waits until the pool counts one more finished task, so the background part has ended
        // while its result still waits on the main looper.
        while (pool.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
        // Until the main looper runs, the adapter must still hold the old row object.
        assertSame(shown, adapter.getDataforbookshelf().get(1));
        Host.settle();
        // Once the looper runs, the rebuilt model has replaced it.
        assertNotSame(shown, adapter.getDataforbookshelf().get(1));
    }

    /** A shelf row reused for another row shows that row's covers, whatever loads late. */
    @Test
    public void reusedShelfRowsShowTheirOwnCovers() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf");
        Adapter adapter = (Adapter) shelf.getListAdapter();
        // Row 4's first cover is loaded here and kept for the comparison at the end.
        ImageView white = cover(adapter.getView(4, null, shelf.getListView()));
        Host.settle();
        // Clears the cached covers of row 6, so its images must load again and arrive late.
        for (Book book : adapter.getDataforbookshelf().get(6).getBook()) {
            adapter.clearCache(book.getId());
        }
        // Binds a view to row 6, starting those slow loads, then rebinds the same view to row 4.
        View reused = adapter.getView(6, null, shelf.getListView());
        adapter.getView(4, reused, shelf.getListView());
        Host.settle();
        // Getting the very same Bitmap as the white papers cover proves the late row 6 loads did
        // not overwrite the reused view.
        assertSame(((BitmapDrawable) white.getDrawable()).getBitmap(), ((BitmapDrawable) cover(reused).getDrawable()).getBitmap());
    }

    private static ImageView cover(View row) {
        return (ImageView) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.gv_shelf)).getChildAt(0)).getChildAt(0);
    }

    /** After a rotation without storage, the storage alert's button closes the screen that shows it. */
    @Test
    public void storageAlertClosesTheCurrentScreen() throws Exception {
        MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();
        // Storage is removed only after the first activity, so the second starts like a screen
        // rebuilt after rotation with no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor advances the clock by two seconds and runs the messages due in that time,
        // letting a delayed alert appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button must finish the newer activity and leave the first one alone.
        assertTrue(after.isFinishing());
        assertFalse(before.isFinishing());
    }

    /** A raised database version makes every table anew. */
    @Test
    public void upgradeMakesTheTablesAnew() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle();
        DatabaseHelper helper = HelperFactory.GetHelper();
        // Passes versions 1 and 2 directly, so the upgrade path runs on the live database.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);
        // The tables exist again but hold no rows after the upgrade.
        assertEquals(0, helper.getIssueDao().countOf());
        assertEquals(0, helper.getPublicationsDAO().countOf());
    }

    /** With the content server, categories, years and issues with their covers are refreshed. */
    @Test
    public void startRefreshesFromServer() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        HelperFactory.SetHelper(activity);
        // Issue 3010 lies beyond the seeded 3001 to 3009, so it can only come from the refresh.
        assertEquals("Ericsson Review 2015 #1", HelperFactory.GetHelper().getIssueDao().getIssueForId(3010).getTitle());
        assertEquals("2015", HelperFactory.GetHelper().getYearsDao().getAllYears().get(0).getYear());
        // The refresh also stores the new issue's preview image under the save path.
        assertTrue(new File(StaticData.getSavePath() + "/Issue/3010/preview/3010.jpg").length() > 0);
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf");
        // The newest issue now leads the first issue row.
        assertEquals(3010, ((Adapter) shelf.getListAdapter()).getDataforbookshelf().get(1).getBook().get(0).getId());
    }
}
