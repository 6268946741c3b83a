/*
 * Loads the whole catalogue in the background. The constructor starts getData, which fetches the
 * category tree into the static data field, then fetches each category's books and adds them to
 * that category. data is assigned before the per-category requests finish, so code that reads
 * Model.data in the meantime can see categories without their books. testBook is filled by
 * ComServer.
 */
package com.ericsson.model.all;

import android.os.AsyncTask;

import com.ericsson.debug.Debug;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.Cats;
import com.ericsson.model.objects.DataModel;
import com.ericsson.model.objects.Language;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model  {
	public static DataModel data;
	public static ArrayList<Book> testBook;

	
	public Model()
	{			    
		getData class_data=new getData();
		class_data.execute();
		
	}
	/**
	 * Opens a new DefaultHttpClient for each request; if the request throws, is stays null and the
	 * read below fails into its catch, leaving the empty text.
	 */
	private String getJsonFromUrl(String url){
		InputStream is = null;
		// A failed request gives an empty text, which the callers' parsing rejects.
		String str_json="";
		try {                 	
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch(Exception e) {
			Debug.log("Model", "Error in http connection "+e.toString());
		}

		try{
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

	class getData extends AsyncTask<Void, Void, Void>{

		private Gson gson;
		/**
		 * Runs off the main thread and sends one request per category, so n categories cost n + 1
		 * requests.
		 */
		@Override
		protected Void doInBackground(Void... params) {
	       gson = new Gson();
	      data=gson.fromJson( getJsonFromUrl("http://library.dev.example/en/ilibrary/cats/"),DataModel.class);
	      // No categories came back, so there is nothing to fill.
	      if (data == null) return null;
	      Iterator<Language> iter_lang=data.getChilds().iterator();
	      while(iter_lang.hasNext()){
	        Iterator<Cats> iter_cats=iter_lang.next().getChilds().iterator();
	        while(iter_cats.hasNext()){
	          Cats current_cuts=iter_cats.next();
	          // A JSON failure for one category is caught here, so the loop moves on to the next
	          // category.
	          try {
	        	  JSONObject book_object=new JSONObject( getJsonFromUrl("http://library.dev.example/en/ilibrary/cats/"+current_cuts.getId()));
					// The data field is read as text and parsed again as an array of book objects.
					JSONArray book_array=new JSONArray(book_object.getString("data"));
					 for(int iter_book=0;iter_book<book_array.length();iter_book++)
					 {
					    Book new_book=gson.fromJson(book_array.getString(iter_book),Book.class);
						current_cuts.addBooks(new_book);

					 }
	 			} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	      }
		return null;
		}
		
		/**
		 * Runs on the main thread after doInBackground and logs how many categories the first
		 * language holds.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		Debug.log("Data", data.getChilds().get(0).getChilds().size()+"");
		}
		
	}


}
