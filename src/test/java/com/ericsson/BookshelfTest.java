package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.Item_bookshelf;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.staticdata.StaticData;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    /** J1: the first start seeds the database and the shelf shows its three sections from it. */
    @Test
    public void firstStartShowsSeededShelf() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        HelperFactory.SetHelper(activity);
        for (int id = 3001; id <= 3009; id++) {
            assertNotNull(HelperFactory.GetHelper().getIssueDao().getIssueForId(id));
        }
        assertEquals(4, HelperFactory.GetHelper().getPublicationsDAO()
                .getPublicationsForId(activity.getResources().getInteger(R.integer.white_papers_id)).size());

        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf");
        ListAdapter list = shelf.getListAdapter();
        List<String> sections = new ArrayList<String>();
        List<Book.Type> books = new ArrayList<Book.Type>();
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
        assertTrue(books.subList(8, 16).stream().allMatch(t -> t == Book.Type.Publication));
    }

    /** J1 with the content server: categories, years and issues with their covers are refreshed. */
    @Test
    public void startRefreshesFromServer() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle();

        HelperFactory.SetHelper(activity);
        assertEquals("Ericsson Review 2015 #1", HelperFactory.GetHelper().getIssueDao().getIssueForId(3010).getTitle());
        assertEquals("2015", HelperFactory.GetHelper().getYearsDao().getAllYears().get(0).getYear());
        assertTrue(new File(StaticData.getSavePath() + "/Issue/3010/preview/3010.jpg").length() > 0);
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) activity.getFragmentManager().findFragmentByTag("bookshelf");
        assertEquals(3010, ((Adapter) shelf.getListAdapter()).getDataforbookshelf().get(1).getBook().get(0).getId());
    }
}
