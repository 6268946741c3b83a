/*
 * Keeps one shared instance holding the Context last passed to getInstance and the publications
 * from the last search. Search URLs are built from category ids, years and query text, then
 * fetched and parsed into pubList. For a chosen publication, the cover and every page image are
 * downloaded to local storage and the result is recorded through the HelperFactory DAOs, either
 * alone or inside its parent issue. update refreshes every issue of category 2570 with its child
 * publications. parseUrl rewrites image addresses so they ask for bookshelf preview size.
 * getInstance must run before any other method, because the static context is only set there.
 */
package com.ericsson.model.search;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.NetworkState;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.ericsson.subscription.HttpClientSingleton;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search  {
    private static final String TAG = "Search";

    private static Search _instance = null;
    private static Context context;
    List<Publications> pubList;

    /**
     * Every call replaces the static context, even when the instance already exists, so all later
     * methods use the most recently passed Context.
     */
    public static synchronized Search getInstance(Context cnt) {
        context = cnt;
        if (_instance == null) {
            _instance = new Search();
        }
        return _instance;
    }

    /**
     * Does nothing when offline. Page files are downloaded before anything is written to the
     * database, and nothing is written when any of them failed.
     */
    public void downloadPublication(Publications pub) {
        // The && short-circuits: no download is tried when offline, and the database is touched
        // only when every file was saved.
        if (NetworkState.isConnected(context) && downloadAllDataPublication(pub)) {
            // The helper is set here before any DAO call in this method.
            HelperFactory.SetHelper(context);
            Publications currentPublication = pub;
            // Publications in the review category are stored as children of their parent issue;
            // all others are stored on their own.
            if (currentPublication.getCat_id() == context.getResources().getInteger(R.integer.ericsson_review_id)) {
                // Asks category 2570 for just the parent issue; the answer is expected to carry
                // that issue at data[0] with its publications under "childs".
                String url = context.getResources().getString(R.string.model_url) + "cats/2570?root=" + currentPublication.getParent_id();
                Debug.log("downloadPublication", url);
                try {
                    Issue newIssue = new Issue();
                    String str = StaticMethodsCommunication.getJsonFromUrl(url);
                    JSONObject currentJsonObject = new JSONObject(str);
                    JSONArray childsArray = currentJsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("childs");
                    newIssue = new Gson().fromJson(currentJsonObject.getJSONArray("data").getString(0), Issue.class);
                    // The issue preview is fetched at bookshelf size through parseUrl before the
                    // issue is saved.
                    StaticMethodsCommunication.downloadPreviewIssue(newIssue.getId(), parseUrl(newIssue.getImage()));
                    for (int iter = 0; iter < childsArray.length(); iter++) {
                        Publications newPub = new Gson().fromJson(childsArray.getString(iter), Publications.class);
                        // Only the publication just downloaded is forced to downloaded and new;
                        // its siblings get those flags only when the DAO already records them.
                        if (newPub.getId() == pub.getId()) {
                            newPub.setDownloadStat(true);
                            newPub.setNew(true);
                        }
                        if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(newPub.getId()))
                            newPub.setDownloadStat(true);
                        if (HelperFactory.GetHelper().getPublicationsDAO().isNew(newPub.getId()))
                            newPub.setNew(true);

                        newIssue.addPublications(newPub);
                    }
                    // Saves the issue along with every child added above in one createOrUpdate.
                    HelperFactory.GetHelper().getIssueDao().createOrUpdate(newIssue);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }  else {
                try {

                    // Outside the review category, the publication is marked downloaded and new
                    // and saved by itself.
                    pub.setDownloadStat(true);
                    pub.setNew(true);
                    HelperFactory.GetHelper().getPublicationsDAO().createOrUpdate(pub);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Both lists must be non-null; an empty list leaves out its parameter. Example: ids [3, 7],
     * years ["2012"], text "5g radio" give model_url +
     * "search2?per_page=1000&cat_id=3,7&year=2012&q=5g%20radio".
     */
    public String generateSearchUrl(List<Integer> cat_id, List<String> years, String search_string) {

        String url = context.getResources().getString(R.string.model_url) + "search2?per_page=1000";
        String delimiter = ",";
        StringBuilder sb = new StringBuilder(url);
        if (cat_id.size() > 0) {
            sb.append("&cat_id=");
            for (int x : cat_id) {
                sb.append(x + delimiter);
            }
            // Drops the delimiter left after the last value, so "3,7," becomes "3,7".
            sb.delete(sb.length() - delimiter.length(), sb.length());

        }

        if (years.size() > 0) {
            sb.append("&year=");
            for (String x : years) {
                sb.append(x + delimiter);
            }
            sb.delete(sb.length() - delimiter.length(), sb.length());
        }

        if (search_string != null && search_string.length() > 0) {
            sb.append("&q=");
            sb.append(search_string);
        }

        Debug.log("search url", sb.toString().replace(" ", "%20"));
        // Only spaces are replaced with %20; every other character is passed on as written.
        return sb.toString().replace(" ", "%20");
    }


    /**
     * Returns null after showing an alert when the host is unreachable, and null when the answer
     * can't be read. Otherwise it returns the shared pubList, which the next search clears and
     * refills.
     */
    public List<Publications> SearchQuery(Context context, String search_url) {

        // When the host is unreachable, only the alert is shown and the method falls through to
        // return null.
        if (!NetworkState.isHostAvailable(search_url, context)) {
            NetworkState.showAlertInternetState(context);
        } else {

            try {

                String str = StaticMethodsCommunication.getJsonFromUrl(search_url);
                JSONObject issueJsonObject = new JSONObject(str);
                // Expects the shape {"data": {"result": [...]}}; any missing key throws
                // JSONException and yields null.
                issueJsonObject = issueJsonObject.getJSONObject("data");
                JSONArray pubJsonArray = issueJsonObject.getJSONArray("result");

                // The same list object is reused, so a list returned by an earlier search is
                // emptied and refilled here.
                if (pubList == null) {
                    pubList = new ArrayList<Publications>();
                } else if (!pubList.isEmpty()) {
                    pubList.clear();
                }
                for (int iter = 0; iter < pubJsonArray.length(); iter++) {
                    Gson js = new Gson();

                    Publications pub;
                    pub = js.fromJson(pubJsonArray.get(iter).toString(), Publications.class);
                    Debug.log(TAG, "SearchQuery: " + "pub: " + pub.getTitle() + "; id: "+pub.getId());

                    
                    // contains relies on Publications.equals, so results equal to one already
                    // added are skipped and the first one kept.
                    if (!pubList.contains(pub)) {
                        pubList.add(pub);
                    } else {
                        Debug.log(TAG, "Duplicates: founded");
                    }

                }
                // Listing every id is skipped unless debugging is on.
                if (Debug.isEnabled()) {
                    for (Iterator<Publications> iterPub = pubList.iterator(); iterPub.hasNext(); ) {
                        Debug.log("id", iterPub.next().getId() + "");
                    }
                }
                Debug.log("Count Publication", pubList.size() + "");
                Debug.log(TAG, "Duplicates; data size: " + pubList.size());


            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            Debug.log("Search", "Search");
            return pubList;
        }
        return null;
    }

    public List<Publications> getPubList() {
        return pubList;
    }

    public void setPubList(List<Publications> pubList) {
        this.pubList = pubList;
    }


    /**
     * Returns the Content-Length the server reports, or -1 when the address is malformed, the
     * connection fails or no length is sent. Cookies from the shared manager go out with the
     * request, and the answer's cookies are stored back. The connect timeout is 1000 ms.
     */
    private int getSizeFileFromURL(String url_str) {
        int file_size = -1;
        URL url = null;
        try {
            url = new URL(url_str);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setConnectTimeout(1000);
            HttpClientSingleton.getInstance().getCookieManager().setCookies(urlConnection);
            urlConnection.connect();
            HttpClientSingleton.getInstance().getCookieManager().storeCookies(urlConnection);
            file_size = urlConnection.getContentLength();
        } catch (MalformedURLException e) {
            Debug.log(TAG, "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Debug.log(TAG, "IOException");
            e.printStackTrace();
        }

        return file_size;
    }

    /**
     * Adds the cover size to the size of each page, or returns -1 as soon as any size is unknown.
     * Example: a 20000-byte cover and two pages of 100000 and 120000 bytes give 240000.
     */
    public long sizeExist(Publications pub) {

        long size = 0;
        int size_of_image;

        String urlPubImage = pub.getImage();

        if ((size_of_image = getSizeFileFromURL(urlPubImage))!=-1){

            size += size_of_image;

            // Pages are numbered from 1 to getPages() inclusive; with zero pages only the cover is
            // counted.
            for (int iter = 1; iter < pub.getPages() + 1; iter++) {
                String urlPubImagePage = context.getString(R.string.subscription_url_preview) + pub.getId() + "/" + iter;
                int size_of_file = getSizeFileFromURL(urlPubImagePage);
                if(size_of_file!=-1){
                    size += size_of_file;
                }else return -1;
            }
        } else return -1;
        return size;
    }

    /**
     * Saves the cover as preview/<id>.jpg and the pages as publication/1.jpg up to
     * publication/<pages>.jpg, creating both folders first. Returns true when every file was saved.
     */
    public boolean downloadAllDataPublication(Publications pub) {

        // Files go under <save path>/Publications/<id>/, with the cover in preview and the pages
        // in publication.
        String pathDataForPreview = StaticData.getSavePath() + "/Publications/" + pub.getId() + "/preview/";
        String pathDataForPublications = StaticData.getSavePath() + "/Publications/" + pub.getId() + "/publication";

        File dataDirectoryPreview = new File(pathDataForPreview);
        File dataDirectoryPublication = new File(pathDataForPublications);

        if (!dataDirectoryPreview.exists()) {
            dataDirectoryPreview.mkdirs();
        }

        if (!dataDirectoryPublication.exists()) {
            dataDirectoryPublication.mkdirs();
        }

        Debug.log("Load >", pub.getImage());
        Debug.log("Load >", "" + pub.getPages());
        Debug.log("Load >", "" + pub.getId());
        Debug.log("Load >", "" + pub.getTitle());


        // The cover is fetched through parseUrl, so it comes at bookshelf preview size rather than
        // as the raw image address.
        boolean loaded = StaticMethodsCommunication.loadContentFromUrl(parseUrl(pub.getImage()), dataDirectoryPreview.toString() + "/" + pub.getId() + ".jpg");
        // Pages are requested at 1.5 times the screen height, truncated to an int: a 1280-pixel
        // screen asks for max_h=1920.
        int height = (int) (getSize().y * 1.5);

        for (int iter = 1; iter < pub.getPages() + 1; iter++) {
            String urlPubImagePage = context.getString(R.string.subscription_url_preview) + pub.getId() + "/" + iter + "?max_h=" + height + "&q=100";
            // &= does not short-circuit, so later pages are still fetched after one fails, but the
            // result stays false.
            loaded &= StaticMethodsCommunication.loadContentFromUrl(urlPubImagePage, pathDataForPublications + "/" + iter + ".jpg");
            Debug.log(TAG, "load >" + iter + " url " + urlPubImagePage);
        }
        return loaded;

    }

    /**
     * Reads the default display's size in pixels through the static context.
     */
    private Point getSize() {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public String parseUrl(String str) {

        URI url = null;
        try {
            url = new URI(str);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // Nothing can be rebuilt from it, so the address is fetched as given.
            return str;
        }


        String file_name = "";
        // When img appears more than once, the last value wins; without it the img parameter is
        // left empty.
        for (NameValuePair p : URLEncodedUtils.parse(url, "UTF-8")) {
            Debug.log("parse_url", p.getName());
            Debug.log("parse_url", p.getValue());
            if (p.getName().equals("img")) {
                file_name = p.getValue();

            }
        }


        Debug.log(TAG, "url: " + url);
        Debug.log(TAG, "url.getHost(): " + url.getHost());
        String str_url = "http://" + url.getHost() + url.getPath() + "?max_w=" + StaticData.getSizePreviewBookshelf().x + "&max_h=" +
                StaticData.getSizePreviewBookshelf().y + "&img=" + file_name;
        Debug.log("parse_url", str_url);

        return str_url;


    }

    /**
     * Fetches every issue of category 2570 with its "childs", fetches each issue's preview and
     * saves the issue with its publications. Flags are copied only from what the DAO already
     * records. GetHelper is used without calling SetHelper, so the helper must have been set
     * before.
     */
    public void update() {
        String url = context.getString(R.string.model_url) + "cats/2570";
        Debug.log(TAG, "update: " + url);
        try {
            Issue newIssue = new Issue();

            Debug.log(TAG, "update: before");
            String str = StaticMethodsCommunication.getJsonFromUrl(url);
            Debug.log(TAG, "update: str: " + str);
            JSONObject currentJsonObject = new JSONObject(str);
            JSONArray issueArray = currentJsonObject.getJSONArray("data");
            Debug.log(TAG, "update: size: " + issueArray.length());
            // Issues are saved one by one, so an error partway through leaves the earlier issues
            // stored and skips the rest.
            for (int issue_iter = 0; issue_iter < issueArray.length(); issue_iter++) {
                JSONArray childsArray = issueArray.getJSONObject(issue_iter).getJSONArray("childs");
                newIssue = new Gson().fromJson(issueArray.getString(issue_iter), Issue.class);
                StaticMethodsCommunication.downloadPreviewIssue(newIssue.getId(), parseUrl(newIssue.getImage()));
                for (int iter = 0; iter < childsArray.length(); iter++) {
                    Publications newPub = new Gson().fromJson(childsArray.getString(iter), Publications.class);

                    // Existing downloaded and new flags carry over, so a refresh does not lose
                    // what was recorded locally.
                    if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(newPub.getId()))
                        newPub.setDownloadStat(true);

                    if (HelperFactory.GetHelper().getPublicationsDAO().isNew(newPub.getId()))
                        newPub.setNew(true);

                    newIssue.addPublications(newPub);
                }

                HelperFactory.GetHelper().getIssueDao().createOrUpdate(newIssue);


            }
        } catch (JSONException e) {
            Debug.log(TAG, "update: ERROR: " + e.getMessage());
            e.printStackTrace();
        } catch (SQLException e) {
            Debug.log(TAG, "update: ERROR: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Debug.log(TAG, "update: ERROR: " + e.getMessage());
        }

    }
}
