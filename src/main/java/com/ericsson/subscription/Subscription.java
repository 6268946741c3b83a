/*
 * Keeps the device's push-registration id in step with a subscription server, and pulls new
 * publications and per-category subscription flags from that server. A single shared instance
 * holds the saved and current device ids, the subscribed category ids and a list of ids still
 * being sent. It must be given a Context through init before its URL builders or preference
 * helpers run. startRequest runs a background Request that checks the last-activity endpoint and
 * registers or re-registers the device id when that check fails, then fetches new publications and
 * may hand them to Download. getSubscription runs a RequestSubscription that fills the category
 * ids and mirrors them into preference flags, while update_issue syncs one catalogue of issues
 * into the local database on the calling thread.
 */
package com.ericsson.subscription;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.Constants;
import com.ericsson.model.all.NewPublicationSharedPreferences;
import com.ericsson.model.objects.SubscriptionItem;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.search.Search;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.server_com.NetworkState;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Subscription {
    /**
     * JSON keys for server replies: status holds the numeric result code and data wraps the
     * payload.
     */
    private final String str_const_status = "status";
    private final String str_const_dev_id = "dev_id";
    private final String str_const_from = "from";
    private final String str_const_data = "data";
    private final String str_const_last_activity = "last_activity";
    /**
     * Seconds since the epoch of the last fetch whose list went to Download; it is set only by
     * downloadUpdates(true) and stays 0 until then.
     */
    private long lastrequest;
	/**
	 * Result of the latest new-nodes parse, replaced on every downloadUpdates run.
	 */
	private List<Publications> listPublications;

	/**
	 * Ids registered through addActivityStat; the list is created in init, so the stat methods
	 * need init to have run first.
	 */
	private ArrayList<Integer> sending_data_progress;
    private Download download;

    private final String TAG = this.getClass().getSimpleName();
    /**
     * dev_id is the id loaded from the "gcm_id" preferences and temp_dev_id is the current id set
     * from outside or from the push registrar; both start as "", and requests that need
     * temp_dev_id do nothing until it is set.
     */
    private String dev_id;
    private String temp_dev_id;
    /**
     * Category ids from the last "subs" reply; getSubscription empties it before each fetch, so
     * isEnabled returns false until the reply arrives.
     */
    private ArrayList<Integer> subscribe_id = new ArrayList<Integer>();
    private static Subscription ourInstance = null;
    private Context mContext = null;
    /**
     * Written by downloadUpdates on a worker thread and read by Request.onPostExecute on the main
     * thread.
     */
    private boolean isLoadingDialog = false;

    private Subscription() {
        dev_id = "";
        temp_dev_id = "";
        Debug.log(TAG, "Subscription");
    }

    /**
     * Synchronized so that concurrent first callers share one instance; the instance has no
     * Context until init is called.
     */
    public static synchronized Subscription getInstance(){
        if(ourInstance == null) {
            ourInstance = new Subscription();
        }
        return ourInstance;
    }

    public void init(Context context){
        // The context must be stored before getSavedDevId, which reads preferences through it; a
        // second init call replaces the progress list and drops its ids.
        mContext = context;
        getSavedDevId();
        HttpClientSingleton.getInstance().setAppContext(mContext);
        Debug.log(TAG, "init");
		sending_data_progress = new ArrayList<Integer>();
        download = Download.getInstance(context);
    }

    public void set_temp_dev_id(String id){
        temp_dev_id = id;
        Debug.log(TAG, "set_temp_dev_id id = " + id);
    }

    /**
     * Does nothing while temp_dev_id is empty; otherwise the task checks last activity and may go
     * on to download, running in parallel with other tasks on the thread pool.
     */
    public void startRequest(){
        Debug.log(TAG, "startRequest, dev_id = " + dev_id + ", temp_dev_id = "+temp_dev_id);
        Request request = new Request();
        if(!temp_dev_id.equals("")) {
            request.set_url(lastactivity(temp_dev_id));
            request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the first-registration URL, for example id "abc" gives the configured start URL
     * followed by "?dev_id=abc&os_type=1".
     */
    public String start(String id){
        String url = mContext.getString(R.string.subscription_url_start);
        url+="?dev_id=" + id + "&os_type=1";
        Debug.log(TAG, "start url = " + url);
        return url;
    }

    /**
     * Builds the URL that swaps the saved id for the new one, for example
     * "?old_dev_id=a&dev_id=b&os_type=1".
     */
    private String start(String old_id , String new_id){
        String url = mContext.getString(R.string.subscription_url_start);
        url+="?old_dev_id=" + old_id + "&dev_id=" +new_id +"&os_type=1";
        Debug.log(TAG, "start url = " + url);
        return url;
    }

	/**
	 * The query carries temp_dev_id.
	 */
	private String lastactivity(String dev_id){
        String url = mContext.getString(R.string.subscription_url_lastactivity);
        url+="?dev_id=" + temp_dev_id + "&os_type=1";
        Debug.log(TAG, "lastactivity url = " + url);
        return url;
    }

    /**
     * Clears the known categories and fetches them again asynchronously; with an empty temp_dev_id
     * nothing is cleared or sent.
     */
    public void getSubscription(){
        Debug.log("SUBSCRIPTION_FAIL", "getSubscription");
        if(!temp_dev_id.isEmpty()) {
            subscribe_id.clear();
            String url = mContext.getString(R.string.subscription_url_subscribe);
            url += "?dev_id=" + temp_dev_id + "&os_type=1";
            sendRequest(url);
        }
    }

    public boolean isEnabled(Integer cat_id){
        return subscribe_id.contains(cat_id);
    }

    /**
     * The from value is the stored seconds timestamp, for example 1500 gives
     * "?dev_id=X&os_type=1&from=1500" built from temp_dev_id.
     */
    private String newnodes(String dev_id, long lastactivity){
        String url = mContext.getString(R.string.subscription_url_newnodes);
        url+="?dev_id=" + temp_dev_id + "&os_type=1&from=" + lastactivity;
        Debug.log(TAG, "newnodes, url = " + url);
        return url;
    }

    private void saveDevId(String id){
        // commit writes synchronously, so the id is on disk before getSavedDevId reads it back.
        SharedPreferences data = mContext.getSharedPreferences("gcm_id", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putString("dev_id", id);
        editor.commit();
    }

    private void getSavedDevId(){
        SharedPreferences data = mContext.getSharedPreferences("gcm_id", Context.MODE_PRIVATE);
        Debug.log(TAG, "seved id = " + data.getString("dev_id", ""));
        dev_id = data.getString("dev_id", "");
        Debug.log(TAG, "saved id = " + dev_id );
    }

    private void sendRequest(String url){
        // Uses the thread pool, so a subscription fetch can overlap a running Request.
        RequestSubscription request = new RequestSubscription();
        request.set_url(url);
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the Request worker thread; it asks for nodes newer than the last receive time,
     * merges them into the stored new-publication list and only gives them to Download when
     * isDownload is true.
     */
    private void downloadUpdates(boolean isDownload){
		Debug.log("Load >" ,newnodes(temp_dev_id, NewPublicationSharedPreferences.getInstance(mContext).getLastReceiveNewPublications()));
		String str_json = HttpClientSingleton.getInstance().getJsonFromUrl(newnodes(temp_dev_id, NewPublicationSharedPreferences.getInstance(mContext).getLastReceiveNewPublications()));
        Debug.log(TAG, "downloadUpdates, str_json : "+str_json );
        listPublications = parse_new_nodes(str_json);
        isLoadingDialog = false;
        Debug.log(TAG, "downloadUpdates, listPublications : "+listPublications);
        // If the store returns null, nothing is merged and isLoadingDialog stays false, so no
        // dialog broadcast follows; an empty store is initialised and a non-empty one is updated,
        // and both set the flag.
        if(NewPublicationSharedPreferences.getInstance(mContext).getNewPublications() != null) {
            if (NewPublicationSharedPreferences.getInstance(mContext).getNewPublications().size() == 0) {
                Debug.log(TAG, "downloadUpdates, listPublications Empty");
                NewPublicationSharedPreferences.getInstance(mContext).initializeNewPublications(listPublications);
                isLoadingDialog = true;
            } else {
                Debug.log(TAG, "downloadUpdates, listPublications not Empty");

                NewPublicationSharedPreferences.getInstance(mContext).updateNewPublications(listPublications);
                isLoadingDialog = true;
            }
        }
        // The receive stamp advances after every fetch, so the next call asks only for nodes after
        // this moment.
        NewPublicationSharedPreferences.getInstance(mContext).setLastReceiveNewPublications(getCurrentDate());
		NewPublicationSharedPreferences.getInstance(mContext).setHaveNewNotification(false);
        if(isDownload){
            // lastrequest records when the list was last handed to Download.
            download.setListPublications(listPublications);
            setLastrequest(getCurrentDate());
        }
	}

    /**
     * Returns true when the last-activity check succeeds or when registering the device id
     * succeeds; a reply that cannot be parsed returns false without registering.
     */
    private boolean answer(String str_js){
        Debug.log(TAG, "answer, str_js = " + str_js);
        boolean ret_status = false;
        JSONObject js_answer = str_to_json(str_js);
        if(js_answer!=null) {
            if (getStatus(js_answer) == 200) {
                // On status 200 the server's last_activity is stored, and temp_dev_id is saved as
                // the device id when none has been loaded.
                set_last_activity(js_answer);
                ret_status = true;
                if (dev_id == ""){
                    saveDevId(temp_dev_id);
                }
                Debug.log(TAG, "!start");
            } else {
                Debug.log(TAG, dev_id);
                    // With no saved id the device is registered fresh and last activity is reset
                    // to 0; otherwise the saved id is replaced by temp_dev_id on the server.
                    if (dev_id == "") {
                        Debug.log(TAG, " >>> first start");
                        if (save_new_dev_id(HttpClientSingleton.getInstance().getJsonFromUrl(start(temp_dev_id)))) {
                            Debug.log(TAG, lastactivity(temp_dev_id));
                            save_last_activity();
                            ret_status = true;
                            Debug.log(TAG, "save dev_id = " + temp_dev_id);
                        }

                    } else {
                        Debug.log(TAG, " >>> all start");
                        if (save_new_dev_id(HttpClientSingleton.getInstance().getJsonFromUrl(start(dev_id, temp_dev_id)))) {
                            ret_status = true;
                            Debug.log(TAG, "replace dev_id = " + temp_dev_id);
                        }
                    }
                // Reloads dev_id from preferences so a later run sees the id just saved and takes
                // the replace path.
                getSavedDevId();
            }
        }
        return ret_status;
    }

    /**
     * Appends each id in data.subs to subscribe_id and relies on getSubscription having cleared
     * it; if parsing fails partway, the ids already added stay and the method still returns true.
     */
    private boolean answerSubscription(String str_js){
        Debug.log(TAG, "answerSubscription str_js = " + str_js);
        boolean ret_status = false;
        JSONObject js_answer = str_to_json(str_js);
        if(js_answer!=null) {
            if (getStatus(js_answer) == 200){
                ret_status = true;
                try {
                    JSONArray jsonArray = js_answer.getJSONObject(str_const_data).getJSONArray("subs");
                    for(int i=0; i<jsonArray.length();i++){
                        subscribe_id.add(jsonArray.getInt(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return  ret_status;
    }

    /**
     * On status 200 it stores temp_dev_id rather than any value from the reply; a null or
     * unparseable reply gives status 0 and returns false.
     */
    private boolean save_new_dev_id(String js){
        boolean ret_stat = false;
        JSONObject js_answer = str_to_json(js);
        if(getStatus(js_answer) == 200){
            saveDevId(temp_dev_id);
            ret_stat = true;
        }
        return ret_stat;
    }

    /**
     * Returns null for null input or text that is not a JSON object, and callers treat null as a
     * failed reply.
     */
    private JSONObject str_to_json(String str_js){
        JSONObject js_answer = null;
        if(str_js != null) {
            try {
                js_answer = new JSONObject(str_js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return js_answer;
    }

    /**
     * Yields 0 for a null object or a missing or non-integer status, so these never match 200.
     */
    private int getStatus(JSONObject js){
        int status = 0;
        if(js!=null){
            try {
                status = js.getInt(str_const_status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * If data.last_activity is missing, the stored value falls back to 0.
     */
    private void set_last_activity(JSONObject js){
        Debug.log(TAG, "set_last_activity js = " + js);
        try {
            save_last_activity(js.getJSONObject(str_const_data).getLong(str_const_last_activity));
        } catch (JSONException e){
            e.printStackTrace();
            save_last_activity();
        }
    }

    /**
     * Picks the subscribe or unsubscribe endpoint from the item's selection and adds the device id
     * and the item's category id.
     */
    public String send_subscribe_url(SubscriptionItem sub_item) {
        StringBuilder url;
        if (sub_item.isSelected()) {
            url = new StringBuilder(mContext.getString(R.string.subscription_url_subscribe));
        } else {
            url = new StringBuilder(mContext.getString(R.string.subscription_url_unsubscribe));
        }
        // Without a current id it takes the registrar's id if one exists, otherwise it starts
        // registration, which finishes asynchronously, so this call's URL uses whatever
        // temp_dev_id holds at that moment.
        if(temp_dev_id == null || temp_dev_id.isEmpty()){
            if(GCMRegistrar.getRegistrationId(mContext) != null && !GCMRegistrar.getRegistrationId(mContext).isEmpty()){
                set_temp_dev_id(GCMRegistrar.getRegistrationId(mContext));
            } else {
                GCMRegistrar.register(mContext, mContext.getString(R.string.gcm_registration_id));
            }
        }
        url.append("?os_type=1"+"&dev_id=" + temp_dev_id + "&cats=" + sub_item.getCat_id());
        Debug.log(TAG, "send_subscribe_url: " + url.toString());
        return url.toString();
    }

    public boolean get_saved_param(String sp_id){
        // Flags live in the "subscription" preferences file and read as false when never set.
        SharedPreferences data = mContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        return data.getBoolean(sp_id, false);
    }

    private void update(){
        Intent update = new Intent();
        update.setAction(Constants.notifySubscriptionUpdate);
        mContext.sendBroadcast(update);
    }

    public void set_saved_param(String sp_id, boolean value){
        SharedPreferences data = mContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putBoolean(sp_id, value);
        editor.commit();
    }

    /**
     * Stores the server's last-activity time under the same file that holds the subscription
     * flags.
     */
    public void save_last_activity(long time){
        SharedPreferences data = mContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putLong("last_activity", time);
        editor.commit();
        Debug.log(TAG, "save_last_activity, last_activity = " + time);
    }

    /**
     * Resets last activity to 0; answer calls this after a first registration.
     */
    public void save_last_activity(){
        SharedPreferences data = mContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putLong("last_activity", 0);
        editor.commit();
        Debug.log(TAG, "save_last_activity, last_activity = 0");
    }

    public long get_last_activity(){
        SharedPreferences data = mContext.getSharedPreferences("subscription", Context.MODE_PRIVATE);
        Debug.log(TAG, "get_last_activity, last_activity = " + data.getLong("last_activity", 0));
        // Returns 0 when nothing has been stored.
        return data.getLong("last_activity", 0);
    }

    /**
     * True only for a reply whose status is 200; null or malformed text gives false.
     */
    public boolean subscribe_answer(String str_js){
        boolean ret_value = false;
        JSONObject js = str_to_json(str_js);
        if(getStatus(js) == 200){
            ret_value = true;
        }
        return ret_value;
    }

    public long getLastrequest() {
        return lastrequest;
    }

    public void setLastrequest(long lastrequest) {
        this.lastrequest = lastrequest;
    }

    /**
     * Returns whole seconds, for example 1,700,000,000,999 ms becomes 1,700,000,000 by integer
     * division.
     */
    public long getCurrentDate() {
        Date current = new Date();
        Debug.log(TAG, "getCurrentDate, current.getTime() = " + current.getTime() / 1000);
        return current.getTime() / 1000;
    }

	public void addActivityStat(Integer id){
		sending_data_progress.add(id);
	}

	/**
	 * Equality check on Integer values, so it finds an id regardless of which Integer object was
	 * added.
	 */
	public boolean isDataStillSending(Integer id){
		return sending_data_progress.contains(id);
	}

	/**
	 * The Integer argument selects List.remove(Object), which removes the first equal element
	 * rather than the element at that index; for example remove(3) drops the value 3 and not
	 * position 3.
	 */
	public void removeFromStatActivity(Integer id){
		sending_data_progress.remove(id);
	}

	public void removeFromStatActivityAll(){
		sending_data_progress.clear();
	}

	/**
	 * Reads data.result and maps each element to Publications with Gson; on a JSON or Gson error
	 * it returns the entries parsed before the failure, possibly none.
	 */
	public List<Publications> parse_new_nodes(String str_json) {
		JSONArray pubJsonArray = null;
		List<Publications> pubList = new ArrayList<Publications>();
		try {
			JSONObject jobj = new JSONObject(str_json);
			pubJsonArray = jobj.getJSONObject("data").getJSONArray("result");
			pubList = new ArrayList<Publications>();
			for(int iter = 0; iter < pubJsonArray.length(); iter++) {
				Gson js = new Gson();
				Publications pub;
				pub = js.fromJson(pubJsonArray.get(iter).toString(), Publications.class);
				pubList.add(pub);
			}
            // The iterator only logs the parsed ids and leaves the list unchanged.
            Iterator<Publications> iterPub = pubList.iterator();
            while(iterPub.hasNext()){
				Debug.log("id", "" + iterPub.next().getId());
			}
            Debug.log("Count Publication","" + pubList.size());
		} catch (JsonSyntaxException e) {
            e.printStackTrace();
			return pubList;
		} catch (JSONException e) {
            e.printStackTrace();
			return pubList;
        }
		return pubList;
	}

    public String  getDevId(){
        return dev_id;
    }

    /**
     * Linear search by "id" across the server array, so pruning costs about local count times
     * server count comparisons.
     */
    private boolean isExist(Publications pub, JSONArray arr_pub_from_server) throws JSONException{
        for(int iter_remove = 0; iter_remove < arr_pub_from_server.length(); iter_remove++){
            if(arr_pub_from_server.getJSONObject(iter_remove).getInt("id") == pub.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks on network and database calls, so the caller must be off the main thread; nothing
     * happens without a connection.
     */
    public void update_issue(Context context){
        Debug.log("Update", "update_issue");
        String url = context.getResources().getString(R.string.model_url) + "cats/2570";
        Debug.log("Update", "start update " + NetworkState.isConnected(context));
            if (NetworkState.isConnected(context)) {
                Debug.log("Update", "start update");

                String str = StaticMethodsCommunication.getJsonFromUrl(url);
                try {
                    JSONObject jObj = new JSONObject(str);
                    JSONArray arr_issue = jObj.getJSONArray("data");
                    for (int iter = 0; iter < arr_issue.length(); iter++) {
                        // Issues without a "childs" array are skipped entirely: they are neither
                        // pruned nor stored.
                        if (!arr_issue.getJSONObject(iter).isNull("childs")) {
                            JSONArray arr_publication_for_issue = arr_issue.getJSONObject(iter).getJSONArray("childs");
                            Gson gson = new Gson();
                            Issue issue_from_server = gson.fromJson(arr_issue.get(iter).toString(), Issue.class);
                            // The preview download is started before the local publications are
                            // compared with the server list.
                            StaticMethodsCommunication.downloadPreviewIssue(issue_from_server.getId(), Search.getInstance(context).parseUrl(issue_from_server.getImage()));

                            // Drop locally stored publications that the server no longer lists for this issue
                            List<Publications> id_pub_in_orm = HelperFactory.GetHelper().getPublicationsDAO().getAllIdPublicationsForIssue(issue_from_server.getId());
                            // Compares every stored publication of this issue with the server list
                            // and removes those the server no longer lists.
                            for (Publications pub : id_pub_in_orm) {
                                if (!isExist(pub, arr_publication_for_issue)) {
                                    Debug.log("Update", "delete: " + pub.getId());
                                    HelperFactory.GetHelper().getPublicationsDAO().deleteById(pub.getId());
                                }
                            }

                            for (int iter_pub = 0; iter_pub < arr_publication_for_issue.length(); iter_pub++) {
                                Gson gson_child = new Gson();
                                Publications publication_from_server = gson_child.fromJson(arr_publication_for_issue.getString(iter_pub), Publications.class);
                                Debug.log("Update", "publication_id: " + publication_from_server.getId());
                                // Server objects lack the local downloaded and new states, so both
                                // are copied from the database before the issue is saved.
                                if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(publication_from_server.getId())) {
                                    publication_from_server.setDownloadStat(true);
                                }
                                if (HelperFactory.GetHelper().getPublicationsDAO().isNew(publication_from_server.getId())) {
                                    publication_from_server.setNew(true);
                                }
                                issue_from_server.addPublications(publication_from_server);
                            }
                            Debug.log("Update", "" + issue_from_server.getId());
                            // createOrUpdate stores the issue by its id, replacing an existing
                            // row.
                            HelperFactory.GetHelper().getIssueDao().createOrUpdate(issue_from_server);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
    }

    public boolean isContextNull(){
        // Lets callers detect that init has not run, since most methods dereference mContext.
        if (mContext == null){
            return true;
        }
        return false;
    }

    /**
     * Runs the last-activity check and the follow-up download on a worker thread, then signals the
     * UI on the main thread.
     */
    class Request extends AsyncTask<Void, Void, String>{
        String url;

        public void set_url(String new_url){
            url = new_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Debug.log(TAG, "Request, doInBackground, url = " + url);
            // Downloads only if answer succeeds. With article download on, Wi-Fi gives true,
            // mobile gives true only when mobile download is allowed, and it is false otherwise;
            // with article download off it is always false.
            if(answer(HttpClientSingleton.getInstance().getJsonFromUrl(url))){
                Debug.log(TAG, "sp_download_articles = "+get_saved_param("sp_download_articles"));
                if(get_saved_param("sp_download_articles")){
                    if(NetworkState.isConnectedMobile(mContext)){
                        if(get_saved_param("sp_download_mob_net")){
                            Debug.log("mobilenet", ">>>>>>>>>>>>>>>>> Mobile");
                            downloadUpdates(true);
                        } else {
                            downloadUpdates(false);
                        }
                    } else {
                        Debug.log("mobilenet", ">>>>>>>>>>>>>>>>> WIFI");
                        downloadUpdates(true);
                    }
                } else {
                    downloadUpdates(false);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Debug.log(TAG, "Request, onPostExecute, isLoadingDialog : "+isLoadingDialog);
            Debug.log(TAG, "Request, onPostExecute, getNotificationPublicationId() : "+NewPublicationSharedPreferences.getInstance(mContext).getNotificationPublicationId());
            if(isLoadingDialog) {
                StaticData.setStartDialogNewPub(true);
                    Intent alert = new Intent();
                    alert.setAction(Constants.notifyDialogNewPublicationsStart);
                    mContext.sendBroadcast(alert);
            }
        }
    }

    /**
     * Fetches the subscribed categories, then copies them into preference flags on the main
     * thread.
     */
    class RequestSubscription extends AsyncTask<Void, Void, String>{
        String url;
        public void set_url(String new_url){
            url = new_url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Debug.log(TAG, "RequestSubscription, doInBackground, url = " + url);
            if(answerSubscription(HttpClientSingleton.getInstance().getJsonFromUrl(url))){
                // A successful reply clears every pending id in sending_data_progress.
                sending_data_progress.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Walks the subscription XML resource, matching each item's cat_id with the fetched
            // ids.
            if(mContext!=null) {
                XmlPullParser parser = mContext.getResources().getXml(R.xml.subscription);
                if(parser!=null){
                    try {
                        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                            // Text and document events have no name, so only tags are examined.
                            if (parser.getName() != null) {
                                if (parser.getName().equals("item")) {
                                    String id = parser.getAttributeValue(null, "sharedpreferences_field");
                                    String cat_id = parser.getAttributeValue(null, "cat_id");
                                    // A flag is only ever set to true here; categories that are
                                    // not enabled keep whatever value they had.
                                    if (cat_id != null && id != null) {
                                        if (isEnabled(Integer.parseInt(cat_id))) {
                                            set_saved_param(id, true);
                                        }
                                    }
                                    // Broadcasts once for every event named item, so listeners can
                                    // be notified several times during one walk.
                                    update();
                                }
                            }
                            parser.next();
                        }
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            super.onPostExecute(s);
        }
    }
}
