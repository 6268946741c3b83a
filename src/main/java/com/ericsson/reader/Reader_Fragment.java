/*
 * Shows one publication page by page in a swipeable pager and keeps its reading state in the
 * database. The publication is looked up by an id taken from saved state or the arguments, marked
 * as no longer new, and loaded again each time the view is built. The pager writes every page
 * change back to the stored last-read page, and onStart jumps to that page. The options menu
 * toggles a bookmark on the current page, opens the overview through the host, or shares the
 * publication link; the host must be a MainReaderActivity.
 */
package com.ericsson.reader;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.Bookmarks;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class Reader_Fragment extends Fragment {
    /**
     * Host activity, refreshed on every attach and used to switch to the overview.
     */
    ReplaceContainer mReplaceContainer;
    /**
     * Id of the publication to show; onCreate restores it from saved state first, then from the
     * arguments.
     */
    private Integer pubId;
    private Publications publication = null;
    @SuppressWarnings("unused")
    private static final String TAG = "Reader_Fragment";
    private ViewPagerReader pager;
    private ReaderPagerAdapter adapter;
    
    public void setArguments (Bundle args) {
        super.setArguments(args);
        // Reads the id as soon as arguments are set, so the bundle must not be null; a missing key
        // gives 0.
        this.pubId = args.getInt( "pubId" );
    }
    
    /**
     * Runs for every activity the fragment is attached to, so a retained instance calls the
     * current one after a rotation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is any other activity type.
        mReplaceContainer = (MainReaderActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.log("Reader_Fragment","onCreate");
        // Saved state wins over the arguments, so a recreated fragment keeps the id it stored in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            pubId = savedInstanceState.getInt("pubId");
        }else if (getArguments() != null) {
            pubId = getArguments().getInt("pubId");
        }
        Debug.log("Reader_Fragment","onCreate, pubId = " + this.pubId);
        // The helper must be set before GetHelper is used below.
        HelperFactory.SetHelper(getActivity().getApplicationContext());
        
        try {
            // On SQLException publication is not assigned and only a log line is written.
            publication = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(pubId);
            
        } catch (SQLException e) {
            e.printStackTrace();
            Debug.log("Reader_Fragment","onCreate, error when get publication");
        }
        Debug.log("Reader_Fragment","onCreate, publication = " + publication);
        // Clears the new flag before the adapter is built; this runs once per instance because the
        // instance is retained.
        setisNew();
        // The adapter gets the full display size in pixels, measured while the activity is
        // attached.
        adapter = new ReaderPagerAdapter(getActivity(), publication, size());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        setHasOptionsMenu(true);

        try {
            // Loaded again so the last-read page reflects what the pager stored before the view
            // was last destroyed.
            publication = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(pubId);
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        Debug.log("Reader_Fragment","onCreateView: LastReadPage: get: "+   publication.getLastReadPage());
        // Keeps this instance and its adapter across configuration changes, so onCreate is not
        // repeated after a rotation.
        setRetainInstance(true);
        View viewRoot = inflater.inflate(R.layout.reader_main_layout, container, false);
        if (getActivity() != null)
        {
            EasyTracker easyTracker = EasyTracker.getInstance(getActivity().getApplicationContext());
            // Sends an analytics event labelled with the publication title.
            easyTracker.send(MapBuilder.createEvent("User Experience", getString(R.string.open_reader), publication.getTitle()  ,null).build());
        }
        pager = (ViewPagerReader ) viewRoot.findViewById(R.id.pager);

        // Keeps one page built on each side of the current one.
        pager.setOffscreenPageLimit(1);

        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {  
            }  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called many times during a drag, and position is the leftmost visible page, so
                // dragging back from page 3 stores 2 at once, while dragging forward stores 4 only
                // once page 4 is reached; the check limits database writes to real changes.
                if (publication.getLastReadPage() != position)
                {

                    Debug.log("Reader_Fragment","onPageScrolled: LastReadPage: get: "+position + "; offset: "+  positionOffset +"; offset pixels: "+ positionOffsetPixels);
                    publication.setLastReadPage(position);
                    try {
                        HelperFactory.GetHelper().getPublicationsDAO().update(publication);
                    }catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onPageSelected(int position) {
                Debug.log("Reader_Fragment","setLastReadPage: "+position);
                // Rebuilding the menu makes onPrepareOptionsMenu recheck the bookmark icon for the
                // new page.
                getActivity().invalidateOptionsMenu();
            }
        }); 
        
        // When a custom action bar view exists, its title acts as a back button.
        if ((getActivity()!= null) && (getActivity().getActionBar()!= null) && (getActivity().getActionBar().getCustomView() != null))
        {
            getActivity().getActionBar().getCustomView().findViewById(R.id.txt_actionbar_custom_title).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
        return viewRoot;
    }
    @Override
    public void onStart() {
        super.onStart();
        Debug.log("Reader_Fragment","onStart: LastReadPage: set: "+   publication.getLastReadPage());
        // Runs after onCreateView, so the pager exists here; restores the stored reading position
        // each time the fragment starts.
        setPage(publication.getLastReadPage());
    }
    
    @Override
    public void onResume() {
        super.onResume();

    }
    
    /**
     * Only a publication still flagged new is changed: the flag is cleared, saved, and listeners
     * are told by broadcast.
     */
    private void setisNew(){
        try {
            if(publication.isNew())
            {
                publication.setNew(false);
                HelperFactory.GetHelper().getPublicationsDAO().update(publication);
                sendNotifyUpdate(publication);
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    private void sendNotifyUpdate(Publications pub)
    {
            // The broadcast carries the publication id under KEY and is dropped when the fragment
            // is detached.
            Intent update= new Intent();
            update.setAction(Constants.notifyDataSetChanged);
            update.putExtra("KEY", pub.getId());
            if (getActivity()!= null)
            {
                getActivity().sendBroadcast(update);
            }
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_reader, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Needs the pager from onCreateView; pageNumber is the zero-based adapter index.
     */
    public void setPage(int pageNumber){
        pager.setCurrentItem(pageNumber);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
            case android.R.id.home:
                Debug.log("Reader_Fragment", "MENU: READER:FRAGMENT: home menu clicked");
                getActivity().onBackPressed();
                break;
            case R.id.menu_overview:
                mReplaceContainer.showOverView();
                break;
            case R.id.menu_bookmarks:
                // Bookmark pages are one-based, so pager index 0 is stored as page 1.
                setOrRemoveBookmarks(pager.getCurrentItem()+1);
                break;
            case R.id.menu_share:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The mail MIME type narrows the chooser to mail apps; the text sent is the
                // publication resource link.
                shareIntent.setType("message/rfc822");
                shareIntent.putExtra(Intent.EXTRA_TEXT, publication.getRes_link());
                startActivity(shareIntent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    private Point size(){
        Display display = getActivity().getWindowManager()
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.size() >=1){
            // The icon is chosen by menu position 1, so the bookmark action must stay second in
            // menu_reader; the pressed icon means the current page is bookmarked.
            if ((pager != null)&&(isExistBookmarks(pager.getCurrentItem()+1) != null))
                menu.getItem(1).setIcon(R.drawable.ic_menu_labels_pres);
            else 
                menu.getItem(1).setIcon(R.drawable.ic_menu_labels_default);
        }
        Debug.log("onPrepare", "menu");
    }
    
    /**
     * Toggles the bookmark for a one-based page: removes an existing one or adds a new one, then
     * saves and reloads the publication so its bookmark collection matches the database before the
     * menu is redrawn.
     */
    private void setOrRemoveBookmarks(int page) {
        try {
            Bookmarks newBookmarks = new Bookmarks();
            
            if (isExistBookmarks(page) != null) {
                publication.getBookmarks().remove(isExistBookmarks(page));
                HelperFactory.GetHelper().getPublicationsDAO().update(publication);
                HelperFactory.GetHelper().getPublicationsDAO().refresh(publication);
                Debug.log("add", "" + page);
                
            }else {
                newBookmarks.setPage(page);
                publication.addBookmarks(newBookmarks);
                HelperFactory.GetHelper().getPublicationsDAO().update(publication);
                HelperFactory.GetHelper().getPublicationsDAO().refresh(publication);
                Debug.log("remove", ""+page);
            }
            getActivity().invalidateOptionsMenu();
        }catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    private Bookmarks isExistBookmarks(int page) {
        // Iterates over a copy of the bookmark collection and returns the first bookmark with a
        // matching page, or null when there is none.
        ArrayList<Bookmarks> bookmarks = new ArrayList<Bookmarks>(publication.getBookmarks());
        for (Bookmarks bookmarkItem : bookmarks) {
            if (bookmarkItem.getPage() == page) return bookmarkItem;
        }
        return null;
    }
    
    @Override
    public void onDestroy() {
        // Drops references; since the instance is retained, this does not run on a rotation.
        adapter = null;
        pager = null;
        publication = null;
        super.onDestroy();
        Debug.log("onDestroy", "onDestroy");
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the id so onCreate can restore it if the fragment is recreated.
        outState.putInt("pubId",pubId);
    }
}
