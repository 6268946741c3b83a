/*
 * Shows the bookshelf as a list with a non-selectable logo header, backed by one Adapter that is
 * created in onCreate and given this fragment. The list adapter is deliberately left unset when
 * the view is built, and finishUpdate attaches it only once. onResume either starts a fresh
 * adapter update or just redraws, depending on ServerCommunication. The adapter's notify_update
 * receiver is registered in onActivityCreated and unregistered in onDestroy. The scroll listener,
 * onPause and the edit menu item all write the adapter's isScrolling flag; list flipping and
 * search go to MainActivity.
 */
package com.ericsson;

import android.app.ListFragment;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ericsson.bookshelf.Adapter;
import com.ericsson.bookshelf.BookshelfAdapterUpdateInterface;
import com.ericsson.debug.Debug;
import com.ericsson.model.Constants;
import com.ericsson.model.objects.Item_bookshelf;
import com.ericsson.server_com.ServerCommunication;

import java.util.ArrayList;

public class Bookshelf_ListShelf extends ListFragment implements BookshelfAdapterUpdateInterface {

    Adapter bookshelfAdapter;

    ArrayList<Item_bookshelf> dataforbookshelf;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance survives configuration changes, so the same adapter and its data are
		// kept across rotation and onCreate/onDestroy are not rerun then.
		setRetainInstance(true);
		setHasOptionsMenu(true);
        getActivity().setTitle(R.string.actionbar_title_bookshelf);
		// The adapter is built once per fragment instance and receives this fragment, which
		// implements BookshelfAdapterUpdateInterface.
		bookshelfAdapter = new Adapter(this);
        Debug.log("tag", "bookshelf ");

        bookshelfAdapter.logHeap();
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter_update = new IntentFilter();
        intentFilter_update.addAction(Constants.notifyDataSetChanged);
        // The receiver object belongs to the adapter, so onDestroy must unregister it before the
        // adapter reference is dropped.
        getActivity().registerReceiver(bookshelfAdapter.notify_update, intentFilter_update);

		getListView().setDivider(getActivity().getResources().getDrawable(android.R.color.transparent));
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    	try {

    		View header = LayoutInflater.from(getActivity()).inflate(R.layout.bookshelfheaderlogo, null);
			// The list is kept without an adapter so the header can be added first; the real
			// adapter is attached later in finishUpdate.
			setListAdapter(null);
			// Null data and isSelectable false make the logo unclickable, but it still takes
			// position 0 in the list.
			getListView().addHeaderView(header, null, false);

			getListView().setSelector(android.R.color.transparent);

	    	getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

				// The adapter is told whether the list is currently scrolling
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// isScrolling is true while the user flings or drags, and false once the list
					// is idle.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
						bookshelfAdapter.isScrolling = true;

					// Only the three scroll states exist, so every state change sets the flag one
					// way or the other.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						bookshelfAdapter.isScrolling = false;

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
		} catch (Exception e) {
			// Any failure in this setup is only logged, and the super call below still runs.
			Debug.log("Bookshelf", "error; onViewCrtd: " + e.getMessage());
		}

        super.onViewCreated(view, savedInstanceState);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_bookshelf_grid, menu);
        getActivity().setTitle(R.string.actionbar_title_bookshelf);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_list:
			menu_flip_bookshelf();
			break;
		case R.id.menu_search:
			menu_search();
			break;
		case R.id.menu_edit:
			// The flag is cleared before entering action mode, so the adapter treats the list as
			// idle in edit mode even if it was mid-scroll.
			bookshelfAdapter.isScrolling = false;
			bookshelfAdapter.actionMode();
			break;
		default:
			break;
		}
		// Fragment's default returns false, so handled items are not reported as consumed and the
		// event can still reach other handlers.
		return super.onOptionsItemSelected(item);
	}

    /**
     * The cast requires the host activity to be MainActivity; any other host throws
     * ClassCastException.
     */
    private void menu_search() {
    	((MainActivity)getActivity()).showSearch();
    }

    private void menu_flip_bookshelf() {
    	((MainActivity)getActivity()).flip();
    }

	@Override
	public void onStart() {
		super.onStart();
		Debug.log("BookShelf", "OnStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();

		try {
			getActivity().setTitle(R.string.actionbar_title_bookshelf);
			// When ServerCommunication reports no issue-update thread started, the adapter reloads
			// through updateAsyncTask; otherwise only a redraw of current data is requested.
			if (ServerCommunication.isThreadUpdateIssueStart() == false) {
				setAdapter();
			}else{
				bookshelfAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Debug.log("Bookshelf", "error; onResume: " + e.getMessage());
		}

		Debug.log("BookShelf", "onResume");

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the flag so a list paused mid-fling does not come back in the scrolling state.
		bookshelfAdapter.isScrolling = false;
		Debug.log("BookShelf", "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug.log("BookShelf", "OnStop");
	}

    public void setAdapter() {
    	// After onDestroy the adapter is null, so a late call does nothing.
    	if (bookshelfAdapter != null) {
    		bookshelfAdapter.updateAsyncTask();
    	}
    }

	@Override
	public void finishUpdate() {
		try {
			// Attaches the adapter only the first time; later calls find it set and do nothing.
			// Errors from getListView before the view exists are caught and logged.
			if (getListView() != null && getListView().getAdapter() == null)
				setListAdapter(bookshelfAdapter);

		} catch (Exception e) {
			Debug.log("Bookshelf", "error; finishUpdate: " + e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
        getActivity().unregisterReceiver(bookshelfAdapter.notify_update);
		bookshelfAdapter = null;
		super.onDestroy();
		Debug.log("BookShelf_ListShelf", "onDestroy");
	}
    
}
