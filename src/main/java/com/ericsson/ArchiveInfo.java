/*
 * An activity that lists archived publications of one archive type, research papers or white
 * papers, taken from a serializable "type" extra that is also saved in instance state. onCreate
 * resolves a title and an integer-resource id through setUpTitle. update then loads that id's
 * publications from the database helper, drops the first seven and sorts the rest with the
 * last-used sort. update runs again on every resume and on each data-changed broadcast received
 * while started. A tap opens the reader only for a downloaded publication that is not being
 * deleted, and only outside edit mode. The menu toggles edit mode and opens a sort dialog.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.adapters.BookShelfListViewAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.PublicationStatus;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.LoadIssueInterface;
import com.ericsson.sort.SortIssuePublication;
import com.google.analytics.tracking.android.EasyTracker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArchiveInfo extends AlertActivity implements LoadIssueInterface
{

    private static final String TAG = "ArchiveInfo";
    /**
     * Set by setUpTitle; stays null if the type is neither of the two archive types.
     */
    private String title_archive = null;
    private SortIssuePublication sortBy;
    private BookShelfListViewAdapter adapter;
    private boolean bIsEdit = true;
    /**
     * Holds the resource id of an integer resource, not the value itself; update reads the value
     * with getInteger(id_type).
     */
    private int id_type;
    private ListView archiveListView;
    List<Publications> publications;

    public ArchiveInfo()
    {
        // Sets the shared static flag in MainActivity; onStop clears it.
        MainActivity.isInit = true;

    }

    private String setUpTitle(Book.ArchiveType type)
    {
        MainActivity.isInit = true;

        // Two independent checks; for Researchpapers only the first one matches, giving the
        // research id and the research title.
        if(type==Book.ArchiveType.Researchpapers)
        {
            id_type =R.integer.research_papers_id;
            title_archive = getString(R.string.title_archive_research);
        }
        if(type==Book.ArchiveType.Whitepapers)
        {
            id_type =R.integer.white_papers_id;
            title_archive = getString(R.string.title_archive_white);
        }
        return title_archive;
        
    }

    @Override protected void onSaveInstanceState( Bundle outState )
    {

        super.onSaveInstanceState( outState );

        // Copies the type from the launching intent, so a restored activity keeps the archive type
        // it was first started with.
        outState.putSerializable( "type", getIntent().getSerializableExtra( "type" ) );

    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );
        
        setActionBarTitle( R.string.actionbar_title_archive );
        
        if ( savedInstanceState != null )
        {

            // On restore, the saved path in StaticData is restored before the title and the list
            // are rebuilt.
            StaticData.getInstance( this ).restoreSavePath();
            setUpTitle( (Book.ArchiveType) savedInstanceState.getSerializable( "type" ) );

        }
        else
        {
            setUpTitle( (Book.ArchiveType) getIntent().getSerializableExtra( "type" ));
           
        }
        
        setContentView( R.layout.archive_info );

        sortBy = new SortIssuePublication();
        publications = new ArrayList<Publications>();

        // Runs before the adapter exists, so the adapter branch inside update is skipped; the list
        // is filled in place and handed to the adapter below.
        update();

        ( (TextView) findViewById( R.id.txt_ArchiveTitle ) ).setText( title_archive );

        // The adapter wraps the same list object that update clears and refills, so later updates
        // reach it through that shared reference as well as through setSearchData.
        adapter = new BookShelfListViewAdapter( ArchiveInfo.this, publications );

        archiveListView = (ListView) findViewById( R.id.lv_archive );
        archiveListView.setAdapter( adapter );

        archiveListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {

                // Logs the downloaded flag both from the backing list and from the adapter item at
                // the same position.
                Debug.log( "click", "Click + "+publications.get( position ).isDownload()+" "+((Publications)archiveListView.getAdapter().getItem( position )).isDownload() );
                // Only downloaded publications that are not being deleted open the reader; other taps
                // do nothing.
                if ( publications.get( position ).isDownload()
                        && (PublicationStatus.getInstance( getApplicationContext() ).getPublicationStatus( publications.get( position ) ) != PublicationStatus.DELETING) )
                {

                    // show_reader additionally refuses to open while the adapter is in edit mode.
                    show_reader( publications.get( position ) );

                }

            }
        } );
    }

    private void update()
    {
        // The helper is set on every call, before any DAO access.
        HelperFactory.SetHelper( getApplicationContext() );
        publications.clear();

        try
        {
            List<Publications> temp = new ArrayList<Publications>();

            // Queries by the integer value stored in the id_type resource.
            temp.addAll( HelperFactory.GetHelper().getPublicationsDAO().getPublicationsForId( getResources().getInteger( id_type ) ) );
            // The min guard keeps subList in range: 10 results give indexes 7 to 9 (three rows),
            // while 5 results give subList(5,5), an empty archive.
            publications.clear();
            // The archive lists everything after the first 7 publications.
            publications.addAll( temp.subList( Math.min( 7, temp.size() ), temp.size() ) );

            // Null only during the first call from onCreate; later calls push the refreshed list
            // to the adapter.
            if ( adapter != null )
            {
                adapter.setSearchData( publications );
                adapter.notifyDataSetChanged();
            }
        }
        catch ( SQLException e )
        {
            // On a database error the list stays cleared, and the archive shows as empty.
            e.printStackTrace();
        }

        Debug.log( "update", publications.size() + "" );
        // Sorts in place with the last chosen sort type; this also runs, on an empty list, after a
        // database error.
        sortBy.SortBy( publications, SortIssuePublication.SortType.LastSortType );
    }

    public void show_reader( Publications pub )
    {
        Debug.log( "DeleteDeleted ID ArchiveInfo","show_reader: " );
        // Edit mode is owned by the adapter; while it is on, taps never open the reader.
        if ( !adapter.getIsEdit() )
        {

            Intent show_reader = new Intent( this, MainReaderActivity.class );
            // The reader gets only the publication id under "pubId".
            show_reader.putExtra( "pubId", pub.getId() );
            startActivity( show_reader );

        }

    }

    // Menu //
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.menu_review_info, menu );

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        // Handle presses on the action bar items
        switch ( item.getItemId() )
        {
            case R.id.menu_edit :

                // bIsEdit starts true, so the first tap shows the pressed icon and flips the flag
                // to false; the flag only drives the icon, while adapter.setEdit toggles the
                // adapter's own mode.
                if ( bIsEdit )
                {
                    item.setIcon( R.drawable.ic_menu_edit_press );

                }
                else
                {
                    item.setIcon( R.drawable.ic_menu_edit );
                }
                bIsEdit = bIsEdit ? false : true;
                adapter.setEdit();

                break;
            case R.id.menu_sort :

                sortBy();
                break;
            default :
                break;
        }
        // Passes every item on to AlertActivity, so the home button still acts as back.
        return super.onOptionsItemSelected( item );
    }

    private void sortBy()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder( this );
        LayoutInflater inflater = this.getLayoutInflater();
        View alertview = inflater.inflate( R.layout.search, null );

        ListView sortByList = (ListView) alertview.findViewById( R.id.listView1 );
        sortByList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

        String[] sortList = getResources().getStringArray( R.array.issue_archive_alert_sort_array );

        ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_single_choice, sortList );

        sortByList.setAdapter( adapter_sort );

        // Pre-checks the row at the ordinal of the last sort type, so the string array order must
        // match the SortType order.
        sortByList.setItemChecked( sortBy.getLastSort().ordinal(), true );

        View alertviewSortByTitle = inflater.inflate( R.layout.search_popup_sort_by_title, null );
        ( (TextView) alertviewSortByTitle.findViewById( R.id.txt_sort_by_title ) ).setText( R.string.search_fragment_alert_sort_title );

        alert.setCustomTitle( alertviewSortByTitle );

        alert.setView( alertview );

        // This local variable hides the inherited alertDialog field, so onPause does not dismiss
        // this sort dialog.
        final AlertDialog alertDialog;

        alertDialog = alert.create();
        alertDialog.show();

        final Button btn_sort_ok = (Button) alertview.findViewById( R.id.btn_sort_ok );

        sortByList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {

                // Position 0 sorts by title and 1 by date; with an empty list nothing is sorted,
                // but the dialog still closes.
                if ( publications != null && publications.size() > 0 )
                {
                    switch ( position )
                    {
                        case 0 :
                            sortBy.SortBy( publications, SortIssuePublication.SortType.Title );
                            adapter.notifyDataSetChanged();
                            break;
                        case 1 :
                            sortBy.SortBy( publications, SortIssuePublication.SortType.Date );
                            adapter.notifyDataSetChanged();
                            break;

                        default :
                            break;
                    }
                }
                alertDialog.cancel();
            }
        } );
        btn_sort_ok.setOnClickListener( new View.OnClickListener()
        {

            @Override
            public void onClick( View v )
            {
                // Closes the dialog without changing the sort.
                alertDialog.cancel();
            }
        } );
    }

    // Override //
    @Override
    public void onStart()
    {
        super.onStart();
        // Pairs with activityStop in onStop for analytics tracking.
        EasyTracker.getInstance( this ).activityStart( this );

        IntentFilter intentFilter_update = new IntentFilter();
        intentFilter_update.addAction( Constants.notifyDataSetChanged );
        // Registers the receiver that onStop unregisters; while started, each data-changed
        // broadcast reloads the list.
        registerReceiver( notify_update, intentFilter_update );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stop the EasyTracker when the Activity is stopped.
        EasyTracker.getInstance( this ).activityStop( this );
        // Clears the flag that the constructor and setUpTitle set.
        MainActivity.isInit = false;
        unregisterReceiver( notify_update );

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads from the database every time the activity returns to the foreground.
        update();

    }

    private final BroadcastReceiver notify_update = new BroadcastReceiver()
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            update();
            Debug.log( TAG, "notify_update" );
        }
    };

    @Override public void onDestroy()
    {

        // Cleared before super.onDestroy; finishLoadIssue checks the adapter for null for this
        // reason.
        adapter = null;
        archiveListView = null;
        super.onDestroy();
        Debug.log( TAG, "onDestroy" );
    }

    @Override
    public void finishLoadIssue()
    {
        // Only redraws the current list; it does not reload from the database.
        if(adapter!=null)
        adapter.notifyDataSetChanged();
        
    }

}
