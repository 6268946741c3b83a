/*
 * Talks to the library server over HTTP POST and turns its JSON replies into category trees and
 * book lists. getInstance stores the Context in a static field before the first construction,
 * because the constructor reads the raw resources cats and test through it and fills
 * Model.testBook offline. getChallenge, encPassword and login run the login sequence. search and
 * searchOff both parse a status/data/result reply into the single shared searchResult list, which
 * they clear and refill on every call.
 */
package com.ericsson.model.all;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.DataModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ComServer {

	private String jsonString;
	private DataModel cats;
	private HttpClient httpclient;
	/**
	 * Every search reuses this list, and callers such as Model.testBook hold this same object, so
	 * each later search changes what they see.
	 */
	private ArrayList<Book> searchResult = new ArrayList<Book>();
	
	private static ComServer _instance = null;
	/**
	 * Overwritten on every getInstance call; all resource and URL lookups use the latest one.
	 */
	private static Context context = null;

	public ComServer() {
		httpclient =  new DefaultHttpClient();
		Debug.log("OFFLINE", "OFFLINE");
		Gson gson = new Gson();
		cats = gson.fromJson(getFromFile(R.raw.cats), DataModel.class);
		List<Integer> testCat=new ArrayList<Integer>();
		// Needs at least one language holding at least one category, otherwise get(0) throws.
		testCat.add(cats.getChilds().get(0).getChilds().get(0).getId());
		// Loads the bundled test reply into Model.testBook without any network access.
		Model.testBook=searchOff(getFromFile(R.raw.test));
	}

	private String getFromFile(int idfile) {
		// Reads the whole resource as UTF-8 in 1024-char chunks; on a read error the text read so
		// far is returned.
		InputStream is = context.getResources().openRawResource(idfile);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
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

	/**
	 * Sets context before the null check so the constructor's getFromFile already has it; later
	 * calls only replace the Context.
	 */
	public static synchronized ComServer getInstance(Context cnt) {
		context = cnt;
		if(_instance == null) {
			_instance = new ComServer();
		}
		return _instance;
	}

	public ArrayList<Book> getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(ArrayList<Book> searchResult) {
		this.searchResult = searchResult;
	}

	public HttpClient getHttpclient() {
		return httpclient;
	}
	public void setHttpclient(HttpClient httpclient) {
		this.httpclient = httpclient;
	}
	public DataModel getCats() {
		return cats;
	}
	public void setCats(DataModel cats) {
		this.cats = cats;
	}

	/**
	 * Posts to model_url + "start" and returns data.challenge from the reply, or null when the
	 * reply lacks that shape.
	 */
	public String getChallenge() {
		String challenge = null;
		try {
			String url = context.getResources().getString(R.string.model_url) + "start";
			JSONObject tmp = new JSONObject(getJsonFromUrl(url));
			challenge = tmp.getJSONObject("data").getString("challenge");
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return challenge;
	}

	/**
	 * Hashes twice with MD5.getMD5: first the password alone, then that hash with the challenge
	 * appended, so the result differs for each challenge.
	 */
	public String encPassword(String challenge, String password) {
		String encPass = MD5.getMD5(password);
		encPass = MD5.getMD5(encPass + challenge);

		return encPass;
	}

	/**
	 * Fetches the category tree from model_url + "cats", then searches the first category of the
	 * first language into Model.testBook; a failed fetch sets cats to null, replacing the offline
	 * tree, and returns.
	 */
	public  void login(String login, String password){
		String log = context.getResources().getString(R.string.model_url) + "login?email=" +login+"&pass="+ encPassword(getChallenge(), password);
		String url = context.getResources().getString(R.string.model_url) + "cats";
		Gson gson = new Gson();
		cats = gson.fromJson(getJsonFromUrl(url),DataModel.class);
		if (cats == null) return;
		List<Integer> testCat=new ArrayList<Integer>();
		testCat.add(cats.getChilds().get(0).getChilds().get(0).getId());
		Model.testBook=search(testCat);
	}

	public ArrayList<Book> search(List<Integer> catId){
		// Joins the ids with commas, e.g. [3, 7, 9] gives "3,7,9"; an empty list gives an empty
		// cat_id value.
		Iterator<Integer> arrId = catId.iterator();
		String strId = "";
		while(arrId.hasNext()){
			int id = arrId.next();
			if(arrId.hasNext())
			{strId = strId+id+",";}
			else{strId = strId+id;}
		}

		String url = context.getResources().getString(R.string.model_url) + "search2?cat_id="+strId;
		Debug.log("Search request:", url);

		// Cleared first, so a failed search returns no results rather than the previous ones.
		searchResult.clear();
		try {
			JSONObject searchresultjson;

			String json = getJsonFromUrl(url);			
			searchresultjson = new JSONObject(json);

			// Only a status of 200 fills the list; any other status returns it empty.
			if(searchresultjson.getInt("status") == 200) {
				int count = searchresultjson.getJSONObject("data").getJSONArray("result").length();
				Gson currentBook = new Gson();
				for(int iter = 0; iter<count; iter++) {
					// Each result element is taken back out as JSON text and mapped to a Book by
					// Gson.
					searchResult.add(currentBook.fromJson(searchresultjson.getJSONObject("data").getJSONArray("result").getString(iter),Book.class));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getSearchResult();

	}

	/**
	 * Uses the shared httpclient; if the request throws, is stays null and the read below fails
	 * into its catch.
	 */
	private String getJsonFromUrl(String url){
		InputStream is = null;
		// A failed request gives an empty text, which the callers' JSON parsing rejects.
		String str_json="";
		try {                 	
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = getHttpclient().execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch(Exception e) {
			Debug.log("Model", "Error in http connection "+e.toString());
		}

		try{
			// Reads the body as ISO-8859-1, line by line, adding a newline after every line
			// including the last.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();     

			str_json=sb.toString();
		} catch(Exception e) {
			Debug.log("Model", "Error converting result "+e.toString());
		}
		return str_json;

	}
	
	
	/**
	 * True as soon as any network reports CONNECTED; false when there is no connectivity service
	 * or no network list.
	 */
	public static boolean isConnectingToInternet(Context context){
	      ConnectivityManager connectivity = 
	                          (ConnectivityManager) context.getSystemService(
	            Context.CONNECTIVITY_SERVICE);
	      if (connectivity != null) 
	      {
	          NetworkInfo[] info = connectivity.getAllNetworkInfo();
	          if (info != null) 
	              for (int i = 0; i < info.length; i++) 
	                  if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                  {
	                      return true;
	                  }
	      }
	      return false;
	 }

	/**
	 * Parses an already-loaded reply exactly as search does, into the same shared list, without
	 * sending any request.
	 */
	public ArrayList<Book> searchOff(String jsonstr) {
		searchResult.clear();
		try {
			JSONObject searchresultjson;
			String json = jsonstr;
			searchresultjson = new JSONObject(json);

			if (searchresultjson.getInt("status") == 200) {
				Debug.log("JSON", jsonstr);

				int count = searchresultjson.getJSONObject("data")
						.getJSONArray("result").length();

				Gson currentBook = new Gson();
				for (int iter = 0; iter < count; iter++)
					searchResult
							.add(currentBook
									.fromJson(
											searchresultjson.getJSONObject(
													"data").getJSONArray(
													"result").getString(iter),
											Book.class));

			}

		} catch (JSONException e) {

			e.printStackTrace();

		}
		return getSearchResult();

	}

}
