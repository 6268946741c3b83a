/*
 * Shows a list of subscription sections and items parsed from the bundled XML resource, with each
 * item checked according to a value saved in the Subscription singleton. From onCreate to
 * onDestroy it listens for GCM registration intents, which trigger a new subscription fetch, and
 * for connectivity changes, which register with GCM once online. Between onStart and onStop,
 * subscription-update broadcasts re-read each category's enabled state and refresh the adapter.
 */
package com.ericsson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.ericsson.adapters.SubscriptionAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.objects.SubscriptionItem;
import com.ericsson.server_com.NetworkState;
import com.ericsson.subscription.Subscription;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubscriptionActivity extends AlertActivity{
	
	 private static final String TAG = "SubscriptionActivity";
	 private SubscriptionAdapter adapter;
	 /**
	  * This is a shared singleton, initialised with the application context only when it has no
	  * context yet.
	  */
	 private Subscription subscription = Subscription.getInstance();
	 /**
	  * The list rows: getStruct fills them, updateView changes their selected state, and the
	  * adapter displays them.
	  */
	 ArrayList<SubscriptionItem> bookshelfData = new ArrayList<SubscriptionItem>();
	 
	 private final BroadcastReceiver notify_update = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateView();
			}
		};
		
	private final BroadcastReceiver reg_id_notification = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			updateSubscription();
		}
	};
	
	private final BroadcastReceiver internet_connection = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Registers only when online and not yet registered, so repeated connectivity changes
			// do not register again.
			if((NetworkState.isConnected(context)) && (!GCMRegistrar.isRegistered(context)))
				GCMRegistrar.register(getApplicationContext(), getString(R.string.gcm_registration_id));
			
		}
	};
    	 
     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         if(subscription.isContextNull())
        	 subscription.init(getApplicationContext());
         
         IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction("com.google.android.c2dm.intent.REGISTRATION");
         registerReceiver(reg_id_notification, intentFilter);
         
         registerReceiver(internet_connection, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    	 
         setContentView(R.layout.subscription);
         
         updateSubscription();
         
         // The XML is parsed before the adapter exists, and each category with a positive cat_id
         // is passed to addActivityStat.
         getStruct(bookshelfData);
         
         for (SubscriptionItem i : bookshelfData)
				if(i.getCat_id() > 0)
					subscription.addActivityStat(i.getCat_id());
         
         adapter = new SubscriptionAdapter(this, bookshelfData);
         
         ListView lv = (ListView)findViewById(R.id.list);
         lv.setAdapter(adapter);
         
         setActionBarTitle(R.string.actionbar_title_subscription);
     }
     
    /**
     * Walks parser events until END_DOCUMENT and turns each start tag into a row through
     * addSection, skipping null results. On a parse or IO error it prints the error and keeps the
     * rows read so far.
     */
    private void getStruct(ArrayList<SubscriptionItem> struct){     	
     	XmlPullParser parser = getResources().getXml(R.xml.subscription);
     	try {
     		while (parser.getEventType()!=XmlPullParser.END_DOCUMENT){
     			switch(parser.getEventType()){
     				case XmlPullParser.START_TAG:
     					SubscriptionItem sub = addSection(parser);
     					if(sub != null)
     						struct.add(sub);
     					break;
     			}
     			// The parser advances on every event, not just start tags; otherwise the loop
     			// would never end.
     			parser.next(); 				
     		}
     	} catch (XmlPullParserException e) {
     		e.printStackTrace();
     	}catch (IOException e) {
     		e.printStackTrace();
     	}
    }
     
    /**
     * A "section" tag becomes a header row and an "item" tag becomes a checkable row. Any other
     * tag returns null.
     */
    private SubscriptionItem addSection(XmlPullParser parser) {
    	SubscriptionItem sub = null;

    	if (parser.getName().equals("section")){
    		sub = new SubscriptionItem();
    		// The section title is read by attribute position, index 0, not by name.
    		String title = parser.getAttributeValue(0);
    		sub.setSection(true);
    		sub.setSectionTitle(title);
    	} 
    	
    	if (parser.getName().equals("item")){
    		sub = new SubscriptionItem();
    		sub.setSection(false);
    		sub.setItemTitle(parser.getAttributeValue(null, "title"));
    		
    		String cat_id = parser.getAttributeValue(null, "cat_id");
    		if(cat_id != null) {
    			// A non-numeric cat_id makes parseInt throw NumberFormatException, which is not
    			// caught here. An item without cat_id keeps the row's default.
    			sub.setCat_id(Integer.parseInt(cat_id));
    			Debug.log("subscription", cat_id);
    		}
    		
    		sub.setShared_preference_id(parser.getAttributeValue(null, "sharedpreferences_field"));
    		// The initial check state comes from the saved value under the item's preference key.
    		sub.setSelected(subscription.get_saved_param(sub.getShared_preference_id()));
    	}
    	
    	return sub;
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	EasyTracker.getInstance(this).activityStart(this);
    	
    	IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.notifySubscriptionUpdate);
		registerReceiver(notify_update, intentFilter);
    }
    
	 @Override
		protected void onStop() {
			super.onStop();
			EasyTracker.getInstance(this).activityStop(this);
			unregisterReceiver(notify_update);
		}
	 
	 /**
	  * Every row with a nonzero cat_id takes its selected state from isEnabled, and then the
	  * adapter redraws.
	  */
	 private void updateView()
		{
			int cat_id;
			boolean val;
			for(SubscriptionItem curr: bookshelfData)
			{
				if(curr.getCat_id() != 0)
				{
					cat_id = curr.getCat_id();
					val = subscription.isEnabled(cat_id);
					curr.setSelected(val);
				}
			}
			adapter.notifyDataSetChanged();
		}
	 
	 /**
	  * Runs at creation and again on each GCM registration broadcast.
	  */
	 private void updateSubscription() {
		   subscription.getSubscription();
		 }
	 
	 @Override
	 protected void onDestroy() {
			super.onDestroy();
			// Unregisters the two receivers that onCreate registered.
			unregisterReceiver(reg_id_notification);
			unregisterReceiver(internet_connection);
	 }
}
