/*
 * Shows the pages of one publication as a grid and sends the user back to the reader at a chosen
 * page. The publication is loaded by id in onCreate and again in onCreateView, and each fresh copy
 * is handed to the OverViewAdapter cache before the grid is bound. Tapping a cell, the action bar
 * title or home all call the host through ReplaceContainer: a cell passes its grid position, the
 * other two pass the stored last-read page.
 */
package com.ericsson.reader;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;

import java.sql.SQLException;

public class Reader_Overview extends Fragment {
    
    private static final String TAG = "Reader_Overview";
    ReplaceContainer mReplaceContainer;
    private Integer pubId; 
    private Publications publication = null;
    private GridView gv_overview;
    private OverViewAdapter adapter ;
    
    /**
     * Runs for every activity the fragment is attached to, so a retained instance calls the
     * current one after a rotation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is another activity type.
        mReplaceContainer = (MainReaderActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log(TAG,"onCreate");
        // Saved state wins over the arguments.
        if (savedInstanceState != null) {
            pubId = savedInstanceState.getInt("pubId");
        }else if (getArguments() != null) {
            pubId = getArguments().getInt("pubId");
        }
        
        // The helper must be set before GetHelper is used.
        HelperFactory.SetHelper(getActivity().getApplicationContext());
        try {
            
            publication = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(pubId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Built once per instance; because the instance is retained, the same adapter is reused
        // after a rotation.
        adapter = new OverViewAdapter( getActivity(),publication);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        
        try{
            publication = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(pubId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        setRetainInstance(true);

        // Refreshes the adapter with the newly loaded publication, so changes made in the reader
        // are shown.
        adapter.updateCache(publication);

        View view = inflater.inflate(R.layout.reader_overview_fragment, container,false);
        
        gv_overview= (GridView) view.findViewById(R.id.gv_overview);
        
        gv_overview.setAdapter(adapter);
        
        gv_overview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                Debug.log(TAG, "onItemClick: "+position);
                // The grid position is passed on as the zero-based pager index.
                mReplaceContainer.backToReader(position);
            }
        });
        
        if ((getActivity()!= null) && (getActivity().getActionBar()!= null) && (getActivity().getActionBar().getCustomView() != null))
        {
            getActivity().getActionBar().getCustomView().findViewById(R.id.txt_actionbar_custom_title).setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    // Returns to where the reader last stopped, as home does.
                    mReplaceContainer.backToReader(publication.getLastReadPage());
                }
            });
        }
        return view;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case android.R.id.home:
                mReplaceContainer.backToReader(publication.getLastReadPage());
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onDestroy() {
        // Releases the adapter cache before dropping the references.
        adapter.clearCache();
        adapter =null;
        gv_overview =null;
        super.onDestroy();
        Debug.log("onDestroy", "onDestroy");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the id.
        outState.putInt("pubId",pubId);
    }
}
