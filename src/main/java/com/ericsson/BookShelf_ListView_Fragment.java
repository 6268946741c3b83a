/*
 * A list fragment that shows downloaded publications from the publications DAO, sorted by the
 * last-used sort type. onCreateView loads the list and builds the adapter. update reloads the
 * list, sorts it and passes the new list to the adapter; it runs on resume and on data-changed
 * broadcasts, which are received only between onStart and onStop. A row tap opens the reader with
 * the publication id unless the adapter is in edit mode. The search and flip menu items call the
 * hosting MainActivity, the edit item toggles edit mode, and the sort item opens a three-option
 * dialog.
 */
package com.ericsson;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.adapters.BookShelfListViewAdapter;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.sort.Sort;

import java.sql.SQLException;
import java.util.List;

public class BookShelf_ListView_Fragment extends ListFragment
{

    private static final String TAG = "BookShelf_ListView_Fragment";
    private boolean bIsEdit = true;
    private List<Publications> bookshelfPub;
    private Sort sortBy;
    private BookShelfListViewAdapter adapter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // The fragment instance is kept across configuration changes, but onCreateView still runs
        // again for each new view, which reloads the list and builds a new adapter.
        setRetainInstance( true );
        getActivity().setTitle( R.string.actionbar_title_bookshelf );

        setHasOptionsMenu( true );
        sortBy = new Sort();

        try
        {
            HelperFactory.SetHelper( getActivity().getApplicationContext() );

            // On a database error, bookshelfPub keeps its previous value (null on the first run),
            // and the adapter is built with that value.
            bookshelfPub = HelperFactory.GetHelper().getPublicationsDAO().getPublicationsDownloaded();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
       
        adapter = new BookShelfListViewAdapter( getActivity(), bookshelfPub );
        setListAdapter( adapter );

        // Uses the default ListFragment view, which supplies the list that onActivityCreated reads
        // through getListView.
        return super.onCreateView( inflater, container, savedInstanceState );

    }

    private void update()
    {

        // Re-creates the helper only when it is missing, whereas onCreateView always sets it.
        if ( HelperFactory.GetHelper() == null )
        {
            HelperFactory.SetHelper( getActivity().getApplicationContext() );
        }
        try
        {
            // Replaces the list reference with a new object, so the adapter must receive it
            // through setSearchData below.
            bookshelfPub = HelperFactory.GetHelper().getPublicationsDAO().getPublicationsDownloaded();
        }
        catch ( SQLException e )
        {
            e.printStackTrace();
        }
        // Sorting happens before the list reaches the adapter; each caller then calls
        // notifyDataSetChanged.
        sortBy.SortBy( bookshelfPub, Sort.SortType.LastSortType );
        adapter.setSearchData( bookshelfPub );
    }

    public void show_reader( Publications book )
    {
        // While the adapter is in edit mode, taps never open the reader.
        if ( !adapter.getIsEdit() )
        {

            Debug.log( "DeleteDeleted ID BookShelf_ListView_Fragment","show_reader: adapter: "+adapter.getIsEdit()+"native: "+bIsEdit );
            
            HelperFactory.SetHelper( getActivity().getApplicationContext() );

            Intent show_reader = new Intent( getActivity(), MainReaderActivity.class );

            show_reader.putExtra( "pubId", book.getId() );
            
            getActivity().startActivity( show_reader );
        }

    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {

        super.onActivityCreated( savedInstanceState );

        getListView().setBackgroundColor( Color.WHITE );
        // The tapped item is read from the adapter, so it follows the adapter's current sorted
        // data.
        getListView().setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {

                show_reader( adapter.getItem( position ) );

            }
        } );

    }

    // Menu //
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {

        inflater.inflate( R.menu.menu_bookshelf_list, menu );
        super.onCreateOptionsMenu( menu, inflater );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        switch ( item.getItemId() )
        {
            case R.id.menu_search :
                menu_search();
                break;
            case R.id.menu_edit :

                if ( bIsEdit )
                {
                    item.setIcon( R.drawable.ic_menu_edit_press );

                }
                else
                {
                    item.setIcon( R.drawable.ic_menu_edit );
                }
                // The flag only tracks the edit icon state; adapter.setEdit toggles the adapter's
                // own mode separately.
                bIsEdit = bIsEdit ? false : true;
                adapter.setEdit();

                break;
            case R.id.menu_grid :
                // Resets the icon flag before the host flips to its other bookshelf view.
                bIsEdit = true;
                menu_flip_bookshelf();
                break;
            case R.id.menu_sort :

                sortBy();
                break;
            default :
                break;
        }
        return super.onOptionsItemSelected( item );
    }

    private void sortBy()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder( getActivity() );
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertview = inflater.inflate( R.layout.search, null );

        ListView sortByList = (ListView) alertview.findViewById( R.id.listView1 );
        sortByList.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

        String[] sortList = getResources().getStringArray( R.array.search_fragment_alert_sort_array );

        ArrayAdapter<String> adapter_sort = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_single_choice, sortList );

        sortByList.setAdapter( adapter_sort );

        // Pre-checks the row at the ordinal of the last sort type, so the string array order must
        // follow the SortType order.
        sortByList.setItemChecked( sortBy.getLastSort().ordinal(), true );

        View alertviewSortByTitle = inflater.inflate( R.layout.search_popup_sort_by_title, null );
        ( (TextView) alertviewSortByTitle.findViewById( R.id.txt_sort_by_title ) ).setText( R.string.search_fragment_alert_sort_title );

        alert.setCustomTitle( alertviewSortByTitle );

        alert.setView( alertview );

        final AlertDialog alertDialog;

        alertDialog = alert.create();
        alertDialog.show();

        final Button btn_sort_ok = (Button) alertview.findViewById( R.id.btn_sort_ok );

        sortByList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {

                // Positions 0, 1 and 2 map to title, type and date; with an empty or missing list
                // nothing is sorted, but the dialog still closes.
                if ( bookshelfPub != null && bookshelfPub.size() > 0 )
                {
                    switch ( position )
                    {
                        case 0 :
                            sortBy.SortBy( bookshelfPub, Sort.SortType.Title );
                            adapter.notifyDataSetChanged();
                            break;
                        case 1 :
                            sortBy.SortBy( bookshelfPub, Sort.SortType.Type );
                            adapter.notifyDataSetChanged();
                            break;
                        case 2 :
                            sortBy.SortBy( bookshelfPub, Sort.SortType.Date );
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

    private void menu_search()
    {
        ( (MainActivity) getActivity() ).showSearch();
    }

    private void menu_flip_bookshelf()
    {

        ( (MainActivity) getActivity() ).flip();
    }

    @Override
    public void onStart()
    {

        super.onStart();

        IntentFilter intentFilter_update = new IntentFilter();
        intentFilter_update.addAction( Constants.notifyDataSetChanged );
        // Registered on the host activity; onStop unregisters it from that same activity.
        getActivity().registerReceiver( notify_update, intentFilter_update );
    }

    @Override
    public void onStop()
    {
        super.onStop();

        getActivity().unregisterReceiver( notify_update );

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads and resorts first, then redraws with the new data.
        update();
        adapter.notifyDataSetChanged();
    }

    public final BroadcastReceiver notify_update = new BroadcastReceiver()
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            update();
            adapter.notifyDataSetChanged();
            Debug.log( TAG, "notify_update" );
        }
    };

    @Override
    public void onDestroy()
    {

        // Released after the fragment is destroyed; a broadcast arriving after this point would
        // find the adapter null.
        adapter = null;
        bookshelfPub = null;
        super.onDestroy();
        Debug.log( TAG, "onDestroy" );
    }

}
