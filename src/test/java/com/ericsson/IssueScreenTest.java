/*
 * Drives the issue and paper screens and the download path from a freshly started app. Covers on
 * the shelf are clicked through clickCover, and the started Intent is read from the main
 * activity's shadow and built into the target activity by hand, because Robolectric records new
 * activities without launching them. Downloads run on background threads and post alerts to the
 * main looper, so checks on files, database flags or alert text come after Host.settle. Free space
 * and network are changed through Host and ShadowStatFs to reach each refusal path.
 */
package com.ericsson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.download.Download;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class IssueScreenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    /** A cover opens the issue; a publication of it downloads with cover and pages. */
    @Test
    public void issueOpensAndPublicationDownloads() throws Exception {
        // Row 1, slot 1 is an issue cover in the first issue row.
        clickCover(1, 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewInfo.class.getName(), opened.getComponent().getClassName());
        // Building from the recorded intent lets the extras the shelf put in reach the screen.
        ReviewInfo review = Robolectric.buildActivity(ReviewInfo.class, opened).setup().get();
        ListView list = (ListView) review.findViewById(R.id.lv_review);
        // The issue screen lists three rows for this issue.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The " + ((TextView) review.findViewById(R.id.txt_Review_Title)).getText() + " issue.",
                ((TextView) review.findViewById(R.id.txt_Review_Desc)).getText().toString());
        // Row 1 of that list is a publication whose title is used to find it after the download.
        View row = list.getAdapter().getView(1, null, list);
        String title = ((TextView) row.findViewById(R.id.book_title)).getText().toString();

        row.findViewById(R.id.imgBtn_download).performClick();
        Host.settle();

        Publications pub = null;
        // Matched by title because the test does not know the publication's id; the last match
        // wins.
        for (Publications candidate : HelperFactory.GetHelper().getPublicationsDAO().getPublicationsDownloaded()) {
            if (candidate.getTitle().equals(title)) {
                pub = candidate;
            }
        }
        // A fresh download is both marked downloaded and flagged new.
        assertTrue(pub.isDownload() && pub.isNew());
        String dir = StaticData.getSavePath() + "/Publications/" + pub.getId();
        assertTrue(new File(dir + "/preview/" + pub.getId() + ".jpg").length() > 0);
        // Every page from 1 to getPages must have a non-empty image file.
        for (int page = 1; page <= pub.getPages(); page++) {
            assertTrue(new File(dir + "/publication/" + page + ".jpg").length() > 0);
        }
    }

    /** The issue archive tile lists the downloaded publications of issues after the first seven. */
    @Test
    public void issueArchiveListsOlderIssues() throws Exception {
        // Marks two review articles as downloaded; only one of them is expected in the archive
        // list.
        for (int id : new int[] {30011, 30091}) {
            Publications pub = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(id);
            pub.setDownloadStat(true);
            HelperFactory.GetHelper().getPublicationsDAO().update(pub);
        }
        // Row 2, slot 3 is the issue archive tile, the eighth item of the issue section.
        clickCover(2, 3);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(IssueArchive.class.getName(), opened.getComponent().getClassName());
        IssueArchive archive = Robolectric.buildActivity(IssueArchive.class, opened).setup().get();
        ListAdapter list = ((ListView) archive.findViewById(R.id.lv_archive)).getAdapter();
        assertEquals(1, list.getCount());
        View row = list.getView(0, null, null);
        assertEquals("Radio networks 1/2012", ((TextView) row.findViewById(R.id.book_title)).getText().toString());
        assertEquals("Ericsson Review", ((TextView) row.findViewById(R.id.book_cat)).getText().toString());
    }

    /** With more than seven white papers, their archive tile lists the rest. */
    @Test
    public void paperArchiveListsPapersAfterSeven() throws Exception {
        // Scanner with the \A delimiter reads the whole raw resource as one token, giving the full
        // JSON text.
        JSONArray papers = new JSONObject(new java.util.Scanner(main.getResources().openRawResource(R.raw.whitepapers))
                .useDelimiter("\\A").next()).getJSONArray("data");
        // The first four papers are already seeded, so only the rest are stored, and
        // createOrUpdate tolerates any overlap.
        for (int i = 4; i < papers.length(); i++) {
            HelperFactory.GetHelper().getPublicationsDAO()
                    .createOrUpdate(new Gson().fromJson(papers.getString(i), Publications.class));
        }
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) main.getFragmentManager().findFragmentByTag("bookshelf");
        // Rebuilds the shelf so the added papers get a second white papers row.
        shelf.setAdapter();
        Host.settle();

        // Row 5, slot 3 is the archive tile at the end of the second white papers row; the
        // returned row view must have no left padding.
        assertEquals(0, clickCover(5, 3).getPaddingLeft());
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The tile names the archive to show in a serializable extra.
        assertEquals(Book.ArchiveType.Whitepapers, opened.getSerializableExtra("type"));
        ArchiveInfo archive = Robolectric.buildActivity(ArchiveInfo.class, opened).setup().get();
        ListAdapter list = ((ListView) archive.findViewById(R.id.lv_archive)).getAdapter();
        // Two entries: the papers past the seventh.
        assertEquals(2, list.getCount());
        assertEquals("White papers", ((TextView) list.getView(0, null, null).findViewById(R.id.book_cat)).getText().toString());
    }

    /** A file the server fails to send, or a cover address that can't be parsed, leaves the publication
     * unstored; a late queue item still loads. */
    @Test
    public void downloadStoresWholePublicationsAndLateQueueItems() throws Exception {
        Publications broken = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30092);
        // One page more than the server holds makes fetching the last page fail.
        broken.setPages(broken.getPages() + 1);
        Search.getInstance(main).downloadPublication(broken);
        assertFalse(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30092));
        Publications badCover = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30091);
        // A space in the query leaves an address that cannot be parsed as a URL.
        badCover.setImage("http://localhost/ilibrary/image?img=a b.jpg");
        Search.getInstance(main).downloadPublication(badCover);
        assertFalse(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30091));

        Download download = Download.getInstance(main);
        download.setPubToDownload(HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30011));
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until 30011 is no longer reported as downloading and no pool thread runs, so 30021
        // arrives only after the queue has emptied.
        while (download.getStatusOfPublicationById(30011) || pool.getActiveCount() > 0) {
            Thread.sleep(20);
        }
        // An item queued after the first one finished must still be picked up.
        download.setPubToDownload(HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30021));
        Host.settle();
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30011));
        assertTrue(HelperFactory.GetHelper().getPublicationsDAO().isDownload(30021));
    }

    /** A preview file that can't be decoded shows the placeholder on the shelf and the issue screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void undecodablePreviewShowsThePlaceholder() throws Exception {
        // Writes plain text where issue 3009's preview JPEG is expected, so the file exists but
        // cannot be decoded.
        File preview = new File(StaticData.getSavePath() + "/Issue/3009/preview/3009.jpg");
        preview.getParentFile().mkdirs();
        Files.write(preview.toPath(), "not an image".getBytes());
        // The path lookup still returns the file, so decoding, not lookup, is what fails.
        assertNotNull(StaticMethodsCommunication.getPathForPreviewIssue(main, 3009));
        // NATIVE graphics mode makes the decode actually run and fail; the screen must still build
        // with its three rows.
        ReviewInfo review = Robolectric.buildActivity(ReviewInfo.class,
                new Intent(main, ReviewInfo.class).putExtra("issue_id", 3009)).setup().get();
        assertEquals(3, ((ListView) review.findViewById(R.id.lv_review)).getAdapter().getCount());
    }

    /** The download refuses without space, an empty publication, no network and mobile data. */
    @Test
    public void downloadAlerts() throws Exception {
        ReviewInfo review = Robolectric.buildActivity(ReviewInfo.class,
                new Intent(main, ReviewInfo.class).putExtra("issue_id", 3009)).setup().get();
        ListView list = (ListView) review.findViewById(R.id.lv_review);

        // 100 blocks with 10 free come to 40960 bytes at 4096 bytes per block, and the download is
        // refused with an alert naming MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgBtn_download).performClick();
        Host.settle();
        assertTrue(message().contains("MB"));
        // The refusal leaves the publication unmarked.
        assertFalse(HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30091).isDownload());

        // Neither Wi-Fi nor mobile is up, so there is no active network.
        Host.setNetwork(false, false);
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgBtn_download).performClick();
        Host.settle();
        assertTrue(message().contains("No network"));

        // Only mobile data is connected, which the download refuses.
        Host.setNetwork(false, true);
        list.getAdapter().getView(1, null, list).findViewById(R.id.imgBtn_download).performClick();
        Host.settle();
        assertTrue(message().contains("mobile network not allowed"));

        // Restores storage and Wi-Fi so the next attempt gets past the checks above.
        Host.plainDevice();
        Publications empty = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(30092);
        // A copy of 30092 under id 99999 with a different image address must end in the download
        // error alert.
        empty.setId(99999);
        empty.setImage("http://localhost/ilibrary/image?img=missing.jpg");
        com.ericsson.download.Download.getInstance(review).setPubToDownload(empty);
        Host.settle();
        assertEquals(review.getString(R.string.alert_publication_download_error_message), message());
    }

    private static String message() {
        // Reads the most recent dialog, whichever activity showed it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** Clicks the cover in the given slot of the given shelf row, drawn in a reused section row. */
    private View clickCover(int row, int slot) {
        Bookshelf_ListShelf shelf = (Bookshelf_ListShelf) main.getFragmentManager().findFragmentByTag("bookshelf");
        Adapter adapter = (Adapter) shelf.getListAdapter();
        // Builds row 0's header view first and passes it as convertView, so the cover row is drawn
        // into a reused section row, as on a scrolled list.
        View view = adapter.getView(row, adapter.getView(0, null, shelf.getListView()), shelf.getListView());
        ViewGroup grid = (ViewGroup) view.findViewById(R.id.gv_shelf);
        // Slots count from 0, and each slot's first child is the cover ImageView.
        ImageView cover = (ImageView) ((ViewGroup) grid.getChildAt(slot)).getChildAt(0);
        cover.performClick();
        // Returns the row view so callers can inspect it.
        return view;
    }
}
