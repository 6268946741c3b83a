/*
 * Drives MainReaderActivity under Robolectric in native graphics mode, so the pixel checks read
 * bitmaps that were really decoded and drawn. Each test starts the app through Host.startApp and
 * then builds the reader with a pubId extra. The tests check the reader's results by reading the
 * publication row again through pub after each action. Two tests set Download's private
 * bIsAsyncTaskRunning flag by reflection to hold the reader in its waiting state, then clear it
 * and hand the publication over again to let it go on.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.ericsson.download.Download;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.reader.MainReaderActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

    /**
     * Context for the reader intents and for the Search and Download singletons, all taken from
     * the started app.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    /**
     * Each call builds a new reader through setup, so a second call on the same id acts as
     * reopening the publication.
     */
    private MainReaderActivity open(int pubId) {
        MainReaderActivity reader = Robolectric.buildActivity(MainReaderActivity.class,
                new Intent(main, MainReaderActivity.class).putExtra("pubId", pubId)).setup().get();
        Host.settle();
        return reader;
    }

    /**
     * Queried on every call rather than kept, so each assertion goes through the DAO after the
     * step it checks.
     */
    private Publications pub(int id) throws Exception {
        return HelperFactory.GetHelper().getPublicationsDAO().getPubForId(id);
    }

    /** Pages show, the last page is kept, a bookmark shows in the overview and can be removed. */
    @Test
    public void readsPagesKeepsLastPageAndBookmarks() throws Exception {
        // Fetches publication 4001 before the reader opens, so the pager is present at start; the
        // assertions below expect its three pages.
        Search.getInstance(main).downloadAllDataPublication(pub(4001));
        MainReaderActivity reader = open(4001);
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.gi_page)).getDrawable());

        // setCurrentItem scrolls smoothly: the loop advances the main looper by 50 ms twenty times
        // (1 s in all) and calls computeScroll each frame, so the scroll can finish before the
        // stored page is read.
        pager.setCurrentItem(1);
        for (int frame = 0; frame < 20; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
        // Pager positions count from zero, so the second page is stored as 1.
        assertEquals(1, pub(4001).getLastReadPage());

        // The bookmark item toggles. Here it marks the current page, index 1, which is stored as
        // page 2. The same click on the reopened reader removes the bookmark again.
        shadowOf(reader).clickMenuItem(R.id.menu_bookmarks);
        assertEquals(2, pub(4001).getBookmarks().iterator().next().getPage());
        shadowOf(reader).clickMenuItem(R.id.menu_share);
        assertEquals(pub(4001).getRes_link(), shadowOf(reader).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(reader).clickMenuItem(R.id.menu_overview);
        Host.settle();
        GridView overview = (GridView) reader.findViewById(R.id.gv_overview);
        assertEquals(3, overview.getAdapter().getCount());
        // A null convertView makes a new cell for each page; the settle after these calls lets
        // their thumbnails load.
        View page1 = overview.getAdapter().getView(0, null, overview);
        View page2 = overview.getAdapter().getView(1, null, overview);
        Host.settle();
        // The bookmark ribbon covers the right top of a marked page; the page itself is white there.
        assertTrue(Color.red(ribbonPixel(page1)) > 200);
        assertTrue(Color.red(ribbonPixel(page2)) < 100);
        // A cell recycled from page 3, still loading, to page 2, already loaded, shows page 2.
        View recycled = overview.getAdapter().getView(2, null, overview);
        // The cell started loading page 3 and is reused for page 2. assertSame needs the very same
        // Bitmap object as the fresh page 2 cell, so a late page 3 result must not end up in it.
        overview.getAdapter().getView(1, recycled, overview);
        Host.settle();
        assertSame(thumbnail(page2), thumbnail(recycled));


        MainReaderActivity again = open(4001);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());

        // The reopened reader starts on the bookmarked page, so this click removes the only
        // bookmark.
        shadowOf(again).clickMenuItem(R.id.menu_bookmarks);
        assertTrue(pub(4001).getBookmarks().isEmpty());
    }

    /** After a rotation on the overview, back returns to the pages, whose overview item still works. */
    @Test
    public void rotatedReaderKeepsItsOverview() throws Exception {
        Search.getInstance(main).downloadAllDataPublication(pub(4001));
        ActivityController<MainReaderActivity> screen = Robolectric.buildActivity(MainReaderActivity.class,
                new Intent(main, MainReaderActivity.class).putExtra("pubId", 4001)).setup();
        Host.settle();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_overview);
        Host.settle();
        // Recreate destroys and rebuilds the activity while the overview is showing. The test then
        // checks that back and the overview item still work on the new instance.
        screen.recreate();
        Host.settle();
        MainReaderActivity reader = screen.get();
        // The key event passed is null, so the reader's back handling must work from the key code
        // alone.
        reader.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        Host.settle();
        shadowOf(reader).clickMenuItem(R.id.menu_overview);
        Host.settle();
        assertNotNull(reader.findViewById(R.id.gv_overview));
    }

    /**
     * Expects the cell to be a ViewGroup whose first child is an ImageView holding a
     * BitmapDrawable; any other layout throws ClassCastException.
     */
    private static Bitmap thumbnail(View cell) {
        return ((BitmapDrawable) ((ImageView) ((ViewGroup) cell).getChildAt(0)).getDrawable()).getBitmap();
    }

    private static int ribbonPixel(View cell) {
        Bitmap bitmap = thumbnail(cell);
        // Multiplies before dividing so integer math keeps the fraction: a 200x300 thumbnail gives
        // the pixel at (170, 45), near the right top.
        return bitmap.getPixel(bitmap.getWidth() * 85 / 100, bitmap.getHeight() * 15 / 100);
    }

    /** A publication still downloading shows the progress bar, then its pages. */
    @Test
    public void stillDownloadingShowsProgressThenPages() throws Exception {
        Download download = Download.getInstance(main);
        Field running = Download.class.getDeclaredField("bIsAsyncTaskRunning");
        running.setAccessible(true);
        // Makes Download look busy, so the reader opened next waits for 30091 instead of showing
        // pages.
        running.set(download, true);
        download.setPubToDownload(pub(30091));
        MainReaderActivity reader = open(30091);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.main_reader_progressBar).getVisibility());
        assertNull(reader.findViewById(R.id.pager));

        // Clearing the flag and handing the publication over again lets the download go on. After
        // settling, the reader must have swapped the progress bar for a three-page pager.
        running.set(download, false);
        download.setPubToDownload(pub(30091));
        Host.settle();
        assertEquals(View.GONE, reader.findViewById(R.id.main_reader_progressBar).getVisibility());
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /** A download that fails while the reader waits shows the error, whose close leaves the reader. */
    @Test
    public void failedDownloadLeavesTheReader() throws Exception {
        Download download = Download.getInstance(main);
        Field running = Download.class.getDeclaredField("bIsAsyncTaskRunning");
        running.setAccessible(true);
        running.set(download, true);
        Publications broken = pub(30091);
        // One page more than the publication has, so the download asks for a page that can't be
        // found and fails. Only this in-memory object is changed, and it is the one handed to
        // Download.
        broken.setPages(broken.getPages() + 1);
        download.setPubToDownload(broken);
        MainReaderActivity reader = open(30091);

        running.set(download, false);
        download.setPubToDownload(broken);
        Host.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button's close is finished by idling the looper before the reader is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
    }
}
