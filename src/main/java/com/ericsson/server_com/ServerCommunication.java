/*
 * Builds and refreshes the local database of issues, publications, categories and years, then
 * tells the calling activity when it is done. getInstance keeps the latest activity in a static
 * field and creates the single instance once; its constructor starts an AsyncTask. On the first
 * start the task copies bundled assets to storage and imports the bundled JSON files. On every
 * start it then pulls categories and years from the server when the server answers, and asks
 * Subscription to update issues. onPostExecute releases the database helper, clears the update
 * flag, calls finishLoadIssue on the activity and marks the first start as done.
 */
package com.ericsson.server_com;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.objects.Cats;
import com.ericsson.model.objects.DataModel;
import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.orm.Year;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.subscription.Subscription;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCommunication{

	private static String TAG = "ServerCommunication";

	/**
	 * Replaced on every getInstance call, so the background task and onPostExecute use whichever
	 * activity was passed last; that activity must implement LoadIssueInterface.
	 */
	private static Activity context;

	// true while the initial issue update is running
	private static boolean isThreadUpdateIssueStart = false; 

	private static ServerCommunication _instance = null;

	/**
	 * Holds the last parsed category model; getCats and getCatsLocal both overwrite it.
	 */
	private DataModel catsFromServer;

	/**
	 * Only the first call constructs the instance and so starts the load task; later calls only
	 * swap the activity.
	 */
	public static synchronized ServerCommunication getInstance(Activity mContext) {
	    context = mContext;
		if (_instance == null){		    
			_instance = new ServerCommunication();
	    }
		return _instance;
	}

    public ServerCommunication() {
        // create all files on first start app, then update from server

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground, so the helper is ready for every
                // database call in the task; onPostExecute releases it.
                HelperFactory.SetHelper(context.getApplicationContext() );
                setUpdateThreadStatus();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The first-start flag is cleared only in onPostExecute, so if the task does not
                // finish, the next start runs this import again.
                if (isFirstStartApp()) {
                    Debug.log(TAG, "unzip");
                    unzipPreview();
                    Debug.log(TAG, "unzip");
                    loadAllIssue();
                    loadAllPublication(getFromFile(R.raw.researchpapers));
                    loadAllPublication(getFromFile(R.raw.whitepapers));
                    getCatsLocal(getFromFile(R.raw.cats));
                    getYearLocal(getFromFile(R.raw.year));

                    Debug.log(TAG, "unzip json");

                    Subscription.getInstance().set_saved_param(
                            "sp_download_articles",
                            true);

                    NewPublicationSharedPreferences.getInstance(context).setLastReceiveNewPublications(Subscription.getInstance().getCurrentDate());
                }

                // Categories and years are refreshed only when the model URL answers with HTTP
                // 200; otherwise the stored ones stay.
                if (NetworkState.isHostAvailable(context.getResources().getString(R.string.model_url), context)) {
                    Debug.log(TAG, "update cats and years");
                    getCats();
                    getYear();
                }

                // Runs on every start, whether or not the host check passed.
                Subscription.getInstance().update_issue(context);                
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
            	HelperFactory.ReleaseHelper();
                setThreadUpdateIssueStart(false);
                // Throws a ClassCastException unless the activity last passed to getInstance
                // implements LoadIssueInterface.
                LoadIssueInterface finishLoad = (LoadIssueInterface) context;
                finishLoad.finishLoadIssue();

                setFirstStartApp();
            };
        }.execute();
    }

    /**
     * Flags an update as running when the database holds at most one issue: 0 or 1 issues gives
     * true, 2 or more gives false. On a SQLException the flag keeps its previous value.
     */
    private void setUpdateThreadStatus() {
        try {
            if (HelperFactory.GetHelper().getIssueDao().getAllIssue().size() > 1) {
                setThreadUpdateIssueStart(false);
            } else {
                setThreadUpdateIssueStart(true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Imports the bundled issues JSON, whose "data" array holds issues, each with a "childs" array
     * of publications. A stored issue is rewritten only when the file's last_modified is larger:
     * stored 100 against 120 updates, 120 against 120 does not. An unknown issue is built by
     * newIssue with all its publications. One JSON or SQL error aborts the rest of the loop, since
     * the try encloses it.
     */
    private void loadAllIssue() {
        try {
            String issuesJson = getFromFile(R.raw.issues);

            JSONArray childsArray = new JSONObject(issuesJson)
                    .getJSONArray("data");
             Issue issue_in_orm;
             Publications currentPub;
             Publications pub_in_orm;
            
            for (int iter_issue = 0; iter_issue < childsArray.length(); iter_issue++) {
                Gson gson = new Gson();
                Issue current = gson.fromJson(
                        childsArray
                                .getString(iter_issue), Issue.class);
                 
                issue_in_orm = HelperFactory.GetHelper().getIssueDao().
                           getIssueForId(current.getId());
                if (issue_in_orm!= null) {
                    if (issue_in_orm.getLast_modified() < current.getLast_modified()){
                        Debug.log("LastModif", issue_in_orm.getId()+"");
                        JSONArray pub_arr = childsArray.getJSONObject(iter_issue).getJSONArray("childs") ;
                        for (int iter_pub = 0; iter_pub < pub_arr.length(); iter_pub++) {
                            currentPub = gson.fromJson(
                                    childsArray.getJSONObject(iter_issue).getJSONArray("childs")
                                    .getString(iter_pub), Publications.class);
                            pub_in_orm = HelperFactory.GetHelper().getPublicationsDAO()
                                    .getPubForId(currentPub.getId());
                            // Within an updated issue, a publication is attached only when it is
                            // unknown or newer than the stored copy, so unchanged ones are not
                            // added again.
                            if (pub_in_orm != null){                                
                                if((pub_in_orm.getLast_modified() < currentPub.getLast_modified())){
                                    current.addPublications(currentPub);
                                }
                            }
                            else{
                                current.addPublications(currentPub);
                            }
                            
                        }
                        Debug.log("issue id", current.getId()+"");
                        // The preview image is fetched only for issues that changed, and before
                        // the issue is saved.
                        StaticMethodsCommunication.downloadPreviewIssue(
                                current.getId(), current.getImage());
                        
                        HelperFactory.GetHelper().getIssueDao().createOrUpdate(current);
                    }                    
                } else{
                    HelperFactory.GetHelper().getIssueDao().createOrUpdate(newIssue(childsArray, iter_issue));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores at most the first four entries of the "data" array (indices 0 to 3 of ten, say), each
     * marked as downloaded and new. A parse or database error stops the loop, keeping the entries
     * already saved.
     */
    private void loadAllPublication(String publicationsJson) {
        try {
            JSONArray childsArray = new JSONObject(publicationsJson).getJSONArray("data");
            
            for (int iter_pub = 0; iter_pub < childsArray.length() && iter_pub < 4; iter_pub++) {
                Gson gson = new Gson();
                Publications current = gson.fromJson(
                        childsArray.getString(iter_pub), Publications.class);
                current.setDownloadStat(true);
                current.setNew(true);
                HelperFactory.GetHelper().getPublicationsDAO().createOrUpdate(current);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the issue at the given index and attaches every publication from its "childs" array
     * with no date comparison, then saves it.
     */
    private Issue newIssue(JSONArray childsArray, int iter_issue)
            throws JsonSyntaxException, JSONException, SQLException {
        Gson gson = new Gson();
        Issue current = gson.fromJson(
                childsArray
                        .getString(iter_issue), Issue.class);
        JSONArray pub_arr = childsArray.getJSONObject(iter_issue).getJSONArray("childs") ;
        for (int iter_pub = 0; iter_pub < pub_arr.length(); iter_pub++) {
            Publications currentPub = gson.fromJson(
                    childsArray.getJSONObject(iter_issue).getJSONArray("childs")
                    .getString(iter_pub), Publications.class);
            current.addPublications(currentPub);
        }

        HelperFactory.GetHelper().getIssueDao().createOrUpdate(current);
        Debug.log("issue id", current.getId() + "");
        return current;
    }

    /**
     * Fetches "cats" from the model URL and saves each category as a Cat with its id and title.
     * Each save stands alone: a SQLException skips that category and the loop goes on.
     */
    private void getCats() {
        String url = context.getResources().getString(R.string.model_url) + "cats";
        Gson gson = new Gson();
        catsFromServer = gson.fromJson(StaticMethodsCommunication.getJsonFromUrl(url), DataModel.class);
        // A failed request gives no model, and the stored categories stay as they are.
        if (catsFromServer == null) return;

        // Only the first child of the model, its first language, supplies categories.
        Iterator<Cats> iter = catsFromServer.getChilds().get(0).getChilds().iterator();
        Cat newCat;
        while (iter.hasNext()) {
            Cats current = iter.next();
            newCat = new Cat();
            newCat.setId(current.getId());
            newCat.setTitle(current.getTitle());
            try {
                HelperFactory.GetHelper().getCatDAO().createOrUpdate(newCat);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects {"data":{"years":[...]}} from "list/years". Each element is read both as the numeric
     * id and as the year text, so 2014 gives id 2014 and year "2014". A JSON error stops the loop,
     * keeping the years already saved.
     */
    private void getYear() {
        String url = context.getResources().getString(R.string.model_url) + "list/years";
        try {
            JSONArray arrayYears = new JSONObject(StaticMethodsCommunication.getJsonFromUrl(url))
                    .getJSONObject("data").getJSONArray("years");
            Year newYear;
            for (int iter = 0; iter < arrayYears.length(); iter++) {
                newYear = new Year();
                newYear.setId(arrayYears.getInt(iter));
                newYear.setYear(arrayYears.getString(iter));
                try {
                    HelperFactory.GetHelper().getYearsDao().createOrUpdate(newYear);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as getCats, but from the bundled cats JSON instead of the server.
     */
    private void getCatsLocal(String catsJson) {
        Gson gson = new Gson();
        catsFromServer = gson.fromJson(catsJson, DataModel.class);

        Iterator<Cats> iter = catsFromServer.getChilds().get(0).getChilds().iterator();
        Cat newCat;
        while (iter.hasNext()) {
            Cats current = iter.next();
            newCat = new Cat();
            newCat.setId(current.getId());
            newCat.setTitle(current.getTitle());
            try {
                HelperFactory.GetHelper().getCatDAO().createOrUpdate(newCat);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as getYear, but from the bundled year JSON.
     */
    private void getYearLocal(String yearJson) {
        try {
            JSONArray arrayYears = new JSONObject(yearJson).getJSONObject("data").getJSONArray("years");
            Year newYear;
            for (int iter = 0; iter < arrayYears.length(); iter++) {
                newYear = new Year();
                newYear.setId(arrayYears.getInt(iter));
                newYear.setYear(arrayYears.getString(iter));
                try {
                    HelperFactory.GetHelper().getYearsDao().createOrUpdate(newYear);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True from onPreExecute until onPostExecute when the database held at most one issue at the
     * start.
     */
    public static boolean isThreadUpdateIssueStart() {
		return isThreadUpdateIssueStart;
	}

	public static void setThreadUpdateIssueStart(boolean isThreadUpdateIssue) {
		isThreadUpdateIssueStart = isThreadUpdateIssue;
	}
	
    /**
     * Reads a raw resource as UTF-8 text in 1024-char chunks. On an I/O error the text read so far
     * is returned, possibly empty, and the stream is closed in every case.
     */
    private String getFromFile(int id) {
        // get file with json from raw
        InputStream is = context.getResources().openRawResource(id);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is,
                    "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writer.toString();
    }

    private void setFirstStartApp() {
        int mode = Activity.MODE_PRIVATE;
        SharedPreferences data = context.getSharedPreferences("startApp",
                mode);

        SharedPreferences.Editor editor = data.edit();

        // The key "firs_start" must match the one read in isFirstStartApp, whose default of true
        // makes a missing key count as a first start.
        editor.putBoolean("firs_start", false);
        editor.commit();
    }

    private boolean isFirstStartApp() {
    	SharedPreferences pref = context.getSharedPreferences("startApp", Activity.MODE_PRIVATE);
        return pref.getBoolean("firs_start", true);
    }
    
    private void unzipPreview() {   
       copyAsset("files");     
    }

	/**
	 * Walks the asset tree recursively: list returns the entries of a directory and nothing for a
	 * file, so an empty result throws and sends that path to copyFileAsset. Targets mirror asset
	 * paths under the parent of StaticData.getSavePath(); with parent P, asset "files/a/b" lands
	 * at P/files/a/b. An empty asset directory takes the file route too.
	 */
	private void copyAsset(String path) {
		 AssetManager manager = context.getAssets();
	        try {
	            String[] contents = manager.list(path);

	            // Either directory or file
	            if (contents == null || contents.length == 0) {
	                throw new IOException();
	            }
	            File parentFile = new File(StaticData.getSavePath());
	            File fileTree = new File(parentFile.getParent(), path);
	            // Creates the directory before recursing, so copyFileAsset can write its children
	            // into it.
	            fileTree.mkdirs();
	            for (String content : contents) {
	                copyAsset(path + "/" + content);
	            }
	        } catch (IOException e) {
	            // Likely this is a file and not a directory
	            copyFileAsset(path);
	        }
	
	}

	/**
	 * Copies one asset in 1024-byte chunks. Any IOException is dropped without a log, leaving that
	 * file absent or partial while the walk continues.
	 */
	private void copyFileAsset(String path) {
        File file = new File(new File(StaticData.getSavePath()).getParent(),
                path);
        try {
            InputStream in = context.getAssets().open(path);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read = in.read(buffer);
            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
            out.close();
            in.close();
        } catch (IOException e) {
        }
    }
}
