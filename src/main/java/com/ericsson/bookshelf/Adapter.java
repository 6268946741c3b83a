/*
 * Feeds a ListView with bookshelf rows of two kinds: section headers, and shelves that show up to
 * four cover slots. update() builds the row model from the issue and publication DAOs on a pool
 * thread. onPostExecute then swaps the model in on the UI thread, tells the fragment, and redraws.
 * getView inflates or reuses rows through ViewHolder and starts one AsyncTask per slot. Each task
 * fills its image from an LruCache of cover bitmaps keyed by Book id, or draws archive artwork.
 * The broadcast receiver triggers refreshes and evicts stale covers. Clicks either open content
 * through the host activity or, while an action mode is active, toggle the selection later handed
 * to Delete.
 */
package com.ericsson.bookshelf;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ericsson.Bookshelf_ListShelf;
import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.delete.Delete;
import com.ericsson.model.PublicationStatus;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.Item_bookshelf;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.reader.MainReaderActivity;
import com.ericsson.server_com.StaticMethodsCommunication;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Adapter extends BaseAdapter {

    /**
     * Ids of the publications picked in action mode. selectBook toggles them, onDestroyActionMode
     * clears them, and deletePublication passes this list to Delete. When getView rebinds a reused
     * row, it draws a cover at half opacity if its id is in this list.
     */
    private ArrayList<Integer> selectedBookId = new ArrayList<Integer>();
    /**
     * The model the list shows, in display order. It is never changed in place;
     * setDataforbookshelf replaces the whole list, so getCount and getView always read one
     * complete model.
     */
    private ArrayList<Item_bookshelf> dataforbookshelf = new ArrayList<Item_bookshelf>();
    /**
     * True from the start of a refresh until its onPostExecute has swapped the model in and
     * redrawn.
     */
    public boolean isStart = false;
    /**
     * Non-null only while the selection action mode is showing. onClick checks it to decide
     * between opening an item and toggling its selection.
     */
    ActionMode mActionMode;
    /**
     * Cover bitmaps keyed by Book id. The budget and sizeOf are both in kilobytes, so the budget
     * limits total bitmap memory rather than the number of entries.
     */
    private LruCache<Integer, Bitmap> mMemoryCache;
    private Activity mContext;
    private Fragment fragment;
    /**
     * The host activity, used to open issue and archive screens.
     */
    private ShowFragment showFragment;

    /**
     * Callbacks the host activity must implement; the constructor casts the activity to this type.
     */
    public interface ShowFragment {
        public void showIssue(Book book);
        public void showIssueArchive();
        public void showArchivePublication(Book.ArchiveType typeArchive);
    }

    /**
     * Needs a fragment that is already attached, because getActivity() supplies the context used
     * for resources, the display and starting activities.
     */
    public Adapter(Fragment mContext) {

        this.fragment = mContext;
        this.mContext = fragment.getActivity();
        heightPreview();
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One seventh of the heap ceiling in KB. For example, a 256 MB ceiling is 262144 KB, which
        // gives a cover budget of 37449 KB.
        int cacheSize = maxMemory / 7;
        mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap bitmap) {
                // Reports each entry's weight in KB to match cacheSize. A 260 x 346 ARGB_8888
                // bitmap is 359840 bytes, so it weighs 351.
                return bitmap.getByteCount() / 1024;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
        // Throws ClassCastException at construction if the host activity does not implement
        // ShowFragment.
        showFragment = (ShowFragment)this.mContext;
    }

    /**
     * Keeps the first bitmap stored for a key and never replaces it. A null bitmap from a failed
     * load is not stored, so a later bind tries that cover again.
     */
    public synchronized void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null && key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null on a miss, including after the entry has been evicted or cleared.
     */
    public Bitmap getBitmapFromMemCache(Integer key) {
        return mMemoryCache.get(key);
    }

    /**
     * Builds the model on THREAD_POOL_EXECUTOR, so overlapping refreshes can run at once. The one
     * whose onPostExecute runs last decides what is shown.
     */
    public void updateAsyncTask(){
        isStart = true;
        new AsyncTask<Void, Void, ArrayList<Item_bookshelf>>() {
            @Override
            protected ArrayList<Item_bookshelf> doInBackground(Void... voids) {
                return update();
            }

            @Override
            protected void onPostExecute(ArrayList<Item_bookshelf> newdataforbookshelf) {
                // The shown list changes here on the UI thread, right before the list is told.
                setDataforbookshelf(newdataforbookshelf);
                // The cast needs the fragment passed to the constructor to be a
                // Bookshelf_ListShelf; otherwise it throws when the refresh finishes.
                BookshelfAdapterUpdateInterface bookshelfInterface =(Bookshelf_ListShelf) fragment;
                bookshelfInterface.finishUpdate();
                notifyDataSetChanged();
                isStart = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same refresh, but it also drops the cached cover for key once the new model is in. The
     * redraw then fetches that cover again instead of reusing the old bitmap.
     */
    public void updateAsyncTask(final int key){
        isStart = true;
        new AsyncTask<Void, Void, ArrayList<Item_bookshelf>>() {
            @Override
            protected ArrayList<Item_bookshelf> doInBackground(Void... voids) {
                return update();
            }

            @Override
            protected void onPostExecute(ArrayList<Item_bookshelf> newdataforbookshelf) {
                // The shown list changes here on the UI thread, right before the list is told.
                setDataforbookshelf(newdataforbookshelf);
                BookshelfAdapterUpdateInterface bookshelfInterface =(Bookshelf_ListShelf) fragment;
                bookshelfInterface.finishUpdate();
                // Evicting before notifyDataSetChanged means the getView calls triggered by that
                // redraw already miss the cache and start a fresh load.
                clearCache(key);
                notifyDataSetChanged();
                isStart = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reacts to an update broadcast that carries an int extra "KEY", which defaults to -1. A key
     * of 0 or more refreshes and evicts one cover, and a negative key only refreshes. For a
     * publication in the review category, the cover evicted is the parent's id instead of its own.
     */
    public final BroadcastReceiver notify_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent in) {
           final int key = in.getIntExtra("KEY", -1);
           Debug.log("adapter", "onRecieve: " + key);
            if (key > -1) {
                try {
                    // Each DAO access in this class is preceded by SetHelper with the activity,
                    // except getCountNewInArchiveIssueLite and show_reader, which use the helper
                    // as it was last set.
                    HelperFactory.SetHelper(mContext);
                    Publications pub = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(key);
                    if (pub != null) {
                        // Example: a publication with cat_id equal to ericsson_review_id and
                        // parent_id 12 refreshes and evicts the cover cached under 12, the issue
                        // tile that holds it.
                        if(pub.getCat_id() == mContext.getResources().getInteger(R.integer.ericsson_review_id)) {
                            Debug.log("adapter", "onRecieve: updAsncTsk( pubParent: " + key +" );");
                            updateAsyncTask(pub.getParent_id());
                        }
                        else {
                            updateAsyncTask(key);
                            Debug.log("adapter", "onRecieve: updAsncTsk( "+ key +" );");
                        }
                    } else {
                        Debug.log("adapter", "onRecieve: updAsncTsk( listPub.size() < 0);");
                        updateAsyncTask(key);
                    }
                } catch (SQLException e) {
                    // Without the lookup the entry under the raw key is cleared, as for an unknown id.
                    e.printStackTrace();
                    updateAsyncTask(key);
                }
            }
            else {
                Debug.log("adapter", "onRecieve: updAsncTsk( ) in else");
                    updateAsyncTask();

            }
            // Any negative key is logged as -1.
            Debug.log("BookShelfBroadcastReceiver", "notify_update: " + ((key < 0) ? -1 : key));
        }
    };

    /**
     * The selection mode inflates only a delete action. Ending the mode, by any route, clears the
     * selection and redraws so that dimmed covers return to full opacity.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater i = mode.getMenuInflater();
            i.inflate(R.menu.menu_action_bookshelf, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.menu_action_delete:
                    // The selection is handed over before mode.finish(), because finishing runs
                    // onDestroyActionMode, which clears selectedBookId.
                    deletePublication();
                    ret = true;
                    mode.finish();
                    break;
                default:
                    break;
            }
            // Returns true only for the delete action, so other items fall through to default
            // handling.
            return ret;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            selectedBookId.clear();
            notifyDataSetChanged();
        }
    };

    /**
     * Synchronized along with the setter, so a reader sees either the old list or the new one,
     * never a half-set reference.
     */
    public synchronized ArrayList<Item_bookshelf> getDataforbookshelf() {
        return dataforbookshelf;
    }

    public synchronized void setDataforbookshelf(ArrayList<Item_bookshelf> dataforbookshelf) {
        this.dataforbookshelf = dataforbookshelf;
    }

    /**
     * Passes the adapter's own selection list to Delete, not a new list.
     */
    public void deletePublication(){
        Delete.getInstance(mContext).setPublicationsToDelete(selectedBookId);
    }

    /**
     * Starts selection mode from outside the adapter, with nothing selected yet.
     */
    public void actionMode(){
        mActionMode = mContext.startActionMode(mActionModeCallback);
    }

    /**
     * Holds the views of one row. isSection says whether the row currently holds a header or a
     * shelf, and getView uses it to decide when to rebuild. The arrays have five places, but
     * createNewRowForGrid fills only 0 to 3.
     */
    public static class ViewHolder{
        boolean isSection;
        LinearLayout shelf;
        // GridLayout
        GridLayout gv_shelf;
        View item_shelf;
        ImageView[] img = new ImageView[5];
        BadgeView[] badge = new BadgeView[5];
        // Section
        View section_view;
        TextView sectionTitle;

    }

    /**
     * Builds a shelf row. It inflates the grid into the row container, sets the row height, and
     * creates four image slots in grid row 0, columns 0 to 3. Each slot shares one click handler,
     * gets its own long-click handler, and has a hidden badge.
     */
    private ViewHolder createNewRowForGrid(LayoutInflater mInflater, View convertView){
        ViewHolder vh = new ViewHolder();
        vh.isSection=false;
        vh.shelf = (LinearLayout) convertView.findViewById(R.id.ll_shelf_container);
        vh.shelf.setPadding(0, 0, 0, 0);
        // With a non-null root, inflate attaches the layout and returns the root. So item_shelf is
        // the container itself, and the grid is found inside it.
        vh.item_shelf = mInflater.inflate(R.layout.item_bookshelf, vh.shelf);
        vh.gv_shelf = (GridLayout) vh.item_shelf.findViewById(R.id.gv_shelf);
        vh.shelf.setBackgroundResource(R.drawable.bookshelf_background);
        vh.shelf.setOnClickListener(null);
        vh.shelf.setOnLongClickListener(null);
        // Row height is one cover height plus the shelf background's top and bottom padding.
        vh.shelf.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, hightShelf()));
        for (int iter = 0; iter < 4; iter++) {
            if (vh.gv_shelf.indexOfChild(vh.img[iter]) > 0) {
                Debug.log("test", ">>>>>");
            }
            vh.img[iter] = new ImageView(mContext);
            vh.img[iter].setPadding(4, 0, 4, 0);
            // Each slot is a quarter of the usable screen width wide, at a 4:3 portrait height;
            // see widthPreview and heightPreview.
            vh.img[iter].setLayoutParams(new LinearLayout.LayoutParams(widthPreview(), heightPreview()));
            vh.img[iter].setAdjustViewBounds(true);
            vh.img[iter].setScaleType(ImageView.ScaleType.FIT_XY);
            vh.img[iter].setOnClickListener(onClick);
            vh.img[iter].setFocusable(false);

            vh.img[iter].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Debug.log("ActionMode", "Click");
                    boolean bRet;
                    // An empty slot of a short row has no Book to select.
                    if (mActionMode != null || v.getTag() == null) {
                        bRet = false;
                    } else {
                        mActionMode = mContext.startActionMode(mActionModeCallback);
                        // selectBook only toggles publications. Long-pressing an issue or archive
                        // tile therefore opens the mode with nothing selected.
                        selectBook((Book) v.getTag());
                        bRet = true;
                    }
                    return bRet;
                }
            });
            GridLayout.Spec row1 = GridLayout.spec(0);
            GridLayout.Spec col0 = GridLayout.spec(iter);
            GridLayout.LayoutParams adjust1 = new GridLayout.LayoutParams(row1, col0);
            vh.gv_shelf.addView(vh.img[iter], adjust1);
            // The params are changed after addView. The view holds this same object, so gravity,
            // height and width still apply at the next layout.
            adjust1.setGravity(Gravity.BOTTOM);
            adjust1.height = heightPreview();
            adjust1.width = widthPreview();
            // The badge is attached to the slot's image. removeImage checks both the image and the
            // image's parent against the grid, which covers a badge that ends up wrapped around
            // the image.
            vh.badge[iter] = new BadgeView(mContext, vh.img[iter]);//add badge in view
            vh.badge[iter].setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            vh.badge[iter].setBadgeMargin(0);
            vh.badge[iter].hide();//hide counter for begin
        }
        return vh;
    }

    /**
     * Builds a section header row. It has no shelf background and uses MATCH_PARENT as its
     * height.
     */
    private ViewHolder createNewSection(LayoutInflater mInflater, View convertView, String sectionName){
        // Only shelf, section_view and sectionTitle are set; img and gv_shelf stay null in a
        // section holder.
        ViewHolder vh = new ViewHolder();
        vh.shelf = (LinearLayout) convertView.findViewById(R.id.ll_shelf_container);
        vh.section_view = mInflater.inflate(R.layout.section_bookshelf, vh.shelf);
        vh.sectionTitle = (TextView) vh.section_view.findViewById(R.id.txt_sectionTitle);
        vh.sectionTitle.setText(sectionName);
        vh.section_view.setOnClickListener(null);
        vh.section_view.setPadding(32, 0, 32, 8);
        vh.isSection = true;
        vh.shelf.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        vh.shelf.setBackgroundResource(0);
        return vh;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater infl = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        if(convertView==null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent; the AbsListView params set by the row builders give the row
            // its size.
            convertView = infl.inflate(R.layout.item, null);
            // A new view for a shelf gets all four slots visible. Only slots that receive a book
            // get a cover and a tag; the rest stay blank with no Book attached.
            if(getDataforbookshelf().get(position).getType() == Item_bookshelf.Type.section){
                viewHolder = createNewSection(infl,convertView,getDataforbookshelf().get(position).getTitle());
            }
            else {
                viewHolder = createNewRowForGrid(infl, convertView);
                Iterator<Book> currentDrawBook = getDataforbookshelf().get(position).getBook().iterator();
                int iter = 0;
                while (currentDrawBook.hasNext()) {
                    Book current = currentDrawBook.next();
                    GridLayout.Spec row1 = GridLayout.spec(0);
                    GridLayout.Spec col0 = GridLayout.spec(iter);
                    GridLayout.LayoutParams adjust1 = new GridLayout.LayoutParams(row1, col0);
                    Debug.log("ITER", ""+iter);

                    // Issues load a cached cover and show a count of new publications.
                    if (current.getType() == Book.Type.Issue) {
                        new BitmapWorkerTaskBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        addBadge(viewHolder.badge[iter], current);
                        Debug.log("Issue id="+ current.getId(), "iter"+iter);
                    }

                    // Publications load a cached cover and never show a badge.
                    if (current.getType() == Book.Type.Publication) {
                        new BitmapWorkerTaskBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        viewHolder.badge[iter].hide();
                    }

                    // Archive tiles load artwork by archive type rather than by id, and show the
                    // count of new entries held inside the archive.
                    if (current.getType() == Book.Type.Archive) {

                        if (current.getArchiveType() == Book.ArchiveType.Issue) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);

                        }
                        if (current.getArchiveType() == Book.ArchiveType.Researchpapers) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        }

                        if (current.getArchiveType() == Book.ArchiveType.Whitepapers) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        }

                        addBadge(viewHolder.badge[iter], current);
                    }
                    // The tag is the link between a slot and its Book. onClick and the long-click
                    // handler read it, and the loaders check it against their own Book before
                    // drawing.
                    viewHolder.img[iter].setTag(current);
                    iter++;
                }
            }
            convertView.setTag(viewHolder);
            Debug.log("getView", "null");
        }
        else {
            Debug.log("getView", "!null");
            // The holder was stored on the view when it was first built or last rebuilt.
            viewHolder = (ViewHolder) convertView.getTag();
            if(getDataforbookshelf().get(position).getType() == Item_bookshelf.Type.section){
                // A shelf view reused for a header is emptied and rebuilt as a section, and the
                // reverse happens further down.
                if(!viewHolder.isSection) {
                    viewHolder.shelf.removeAllViews();
                    viewHolder = createNewSection(infl, convertView, getDataforbookshelf().get(position).getTitle());
                }
               // Rebinding only changes the title, because the header's structure is reused as it
               // is.
               viewHolder.sectionTitle.setText(getDataforbookshelf().get(position).getTitle());
               viewHolder.section_view.setOnClickListener(null);
               viewHolder.section_view.setPadding(32, 0, 32, 8);
            }
            else {

                if(viewHolder.isSection) {
                    viewHolder.shelf.removeAllViews();
                    viewHolder = createNewRowForGrid(infl, convertView);
                }
                Iterator<Book> currentDrawBook = getDataforbookshelf().get(position).getBook().iterator();
                int countBookInArray = getDataforbookshelf().get(position).getBook().size();
                // Hides every slot from the row's book count up to slot 3. For example, a row of 2
                // books clears and hides slots 2 and 3 and hides their badges.
                removeImage(viewHolder, countBookInArray);
                int iter = 0;
                while (currentDrawBook.hasNext()) {
                    Book current = currentDrawBook.next();
                    Debug.log("ITER",""+iter);
                    if (current.getType() == Book.Type.Issue) {
                        // Shows the slot again in case an earlier, shorter row hid it.
                        ifExistImageView(viewHolder, iter);
                        new BitmapWorkerTaskBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        addBadge(viewHolder.badge[iter], current);
                        Debug.log("Issue id="+ current.getId(), "iter"+iter);
                    }


                    if (current.getType() == Book.Type.Publication) {
                        ifExistImageView(viewHolder, iter);
                        new BitmapWorkerTaskBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        viewHolder.badge[iter].hide();
                    }


                    if (current.getType() == Book.Type.Archive) {
                        ifExistImageView(viewHolder, iter);
                        if (current.getArchiveType() == Book.ArchiveType.Issue) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        }
                        if (current.getArchiveType() == Book.ArchiveType.Researchpapers) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        }
                        if (current.getArchiveType() == Book.ArchiveType.Whitepapers) {
                            new BitmapWorkerTaskArchiveBadge(viewHolder.img[iter], viewHolder.badge[iter]).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, current);
                        }
                        addBadge(viewHolder.badge[iter], current);
                    }
                    viewHolder.img[iter].setTag(current);

                    // ImageView.setAlpha(int) takes 0 to 255, so 128 draws selected covers at
                    // about half opacity.
                    if(selectedBookId.contains(current.getId()))
                        viewHolder.img[iter].setAlpha(128);
                    else
                        viewHolder.img[iter].setAlpha(255);

                    iter++;
                }
            }
            convertView.setTag(viewHolder);
        }
        return convertView;
    }


    /**
     * Sets a badge from a count of new items. An issue counts the new publications under its id.
     * An archive tile counts new items among the entries beyond the first seven, which the shelf
     * does not show. A count of 0, including after a SQLException, hides the badge. Publications
     * are not handled here.
     */
    private void addBadge(BadgeView badge, Book current) {

        int count = 0;

        if(current.getType() == Book.Type.Issue) {

            HelperFactory.SetHelper(mContext);
            try {
                count = HelperFactory.GetHelper().getPublicationsDAO().getCountNewPublications(current.getId());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (count > 0) {
                badge.setText(String.valueOf(count));
                badge.setBackgroundResource(R.drawable.badge);
                if(!badge.isShown())
                    badge.show();
            } else {
                badge.hide();
            }
        }


        if (current.getType() == Book.Type.Archive) {

            if (current.getArchiveType() == Book.ArchiveType.Issue) {
                // The text is set before the count is checked, so a hidden badge still holds the
                // current number.
                count = getCountNewInArchiveIssueLite();
                badge.setText(String.valueOf(count));
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.setBackgroundResource(R.drawable.badge);
                    if(!badge.isShown())
                        badge.show();
                } else{

                    badge.hide();
                }

            }


            if (current.getArchiveType() == Book.ArchiveType.Whitepapers) {
                // The argument is a resource id; getCountNewInArchivePublication resolves it to
                // the category number.
                count = getCountNewInArchivePublication(R.integer.white_papers_id);
                badge.setText(String.valueOf(count));
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.setBackgroundResource(R.drawable.badge);
                    if(!badge.isShown())
                        badge.show();
                } else{

                    badge.hide();
                }
            }

            if (current.getArchiveType() == Book.ArchiveType.Researchpapers) {
                count = getCountNewInArchivePublication(R.integer.research_papers_id);
                badge.setText(String.valueOf(count));
                if (count > 0) {
                    badge.setText(String.valueOf(count));
                    badge.setBackgroundResource(R.drawable.badge);
                    if(!badge.isShown())
                        badge.show();
                } else{

                    badge.hide();
                }
            }
        }
    }

    /**
     * Counts the publications flagged new from index 7 on, which are the entries update() moves
     * into the archive tile. Example: 10 papers, new at indices 2, 8 and 9, gives 2. Seven or
     * fewer papers, or a SQLException, gives 0.
     */
    private int getCountNewInArchivePublication(int id_type){
        int count = 0;
        HelperFactory.SetHelper(mContext);
        try {
            List<Publications> temp = new ArrayList<>();
            temp.addAll(HelperFactory.GetHelper().getPublicationsDAO().getPublicationsForId(mContext.getResources().getInteger(id_type)));
            if (temp.size() > 7)
            {
                // subList(7, size) matches update(): the shelf shows indices 0 to 6, and the rest
                // go to the archive.
                List<Publications> countNew = temp.subList(7,temp.size());
                for (Publications current : countNew) {
                    if (current.isNew()) {
                        count++;
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Asks the DAO for the new publications among the issues after the first seven. The tile that
     * calls this exists only when update() loaded more than seven issues.
     */
    private int getCountNewInArchiveIssueLite(){
        int count = 0;
        List<Issue> issue = new ArrayList<>();
        try {
           List<Issue> temp = new ArrayList<>();
            temp.addAll(HelperFactory.GetHelper().getIssueDao().getAllIssueId());
            // subList(7, size) needs at least seven ids. A SQLException in either query leaves the
            // count at 0.
            issue.addAll(temp.subList(7, temp.size()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            count = HelperFactory.GetHelper().getPublicationsDAO().getAllNewPublicationsForIssue(issue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
       return count;
    }

    /**
     * Undoes the GONE that removeImage sets when this slot was empty in an earlier binding.
     */
    private void ifExistImageView(ViewHolder viewHolder, int iter) {
        viewHolder.img[iter].setVisibility(View.VISIBLE);
    }

    /**
     * iter is the first unused slot index; slots from there up to 3 are blanked, hidden and lose
     * their badges.
     */
    private void removeImage(ViewHolder viewHolder, int iter){
        for (int i = iter; i < 4; i++) {
            if (viewHolder.gv_shelf.indexOfChild(viewHolder.img[i]) > -1) {
                viewHolder.img[i].setImageResource(0);
                viewHolder.img[i].setVisibility(View.GONE);
                viewHolder.badge[i].hide();
                Debug.log("removeImage", "removeImage " + i);
            }
            // Checks the image's parent as well, so a slot whose image sits inside another
            // container under the grid is still hidden.
            if (viewHolder.gv_shelf.indexOfChild((ViewGroup)viewHolder.img[i].getParent()) > -1) {
                viewHolder.img[i].setImageResource(0);
                viewHolder.img[i].setVisibility(View.GONE);
                viewHolder.badge[i].hide();
            }
        }
    }

    /**
     * Reads the Book from the tag, so empty slots and tiles with no type do nothing. Outside
     * action mode, an issue opens its screen, a publication opens the reader, and an archive tile
     * opens the archive for its type. Inside action mode, the click toggles selection instead.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Book selectedBook = (Book)v.getTag();
            if(selectedBook!=null && selectedBook.getType()!=null) {
                Debug.log("click", ""+selectedBook.getId());
                if(mActionMode==null) {
                    if (selectedBook.getType() == Book.Type.Issue) {
                        Debug.log("click",selectedBook.getTitle());
                        show_review(selectedBook);
                        // Dropping the issue's cover after opening it makes the next bind load
                        // that cover again.
                        clearCache(selectedBook.getId());
                    }
                    if (selectedBook.getType() == Book.Type.Publication) {
                        show_reader(selectedBook);

                    }

                    if (selectedBook.getType() == Book.Type.Archive) {

                        if(selectedBook.getArchiveType() == Book.ArchiveType.Issue){
                            show_Issue_Archive();
                        }
                        if(selectedBook.getArchiveType() == Book.ArchiveType.Researchpapers){
                            show_archive(Book.ArchiveType.Researchpapers);
                        }
                        if(selectedBook.getArchiveType() == Book.ArchiveType.Whitepapers){
                            show_archive(Book.ArchiveType.Whitepapers);
                        }

                    }
                }
                else
                    selectBook(selectedBook);
            }
        }
    };

    /**
     * Logs memory use only when debug logging is on. Cache size is in KB because of sizeOf, and
     * native heap figures are in MB.
     */
    public void logHeap() {
        if(Debug.isEnabled()){
            Double allocated = new Double(android.os.Debug.getNativeHeapAllocatedSize()) / new Double((1048576));
            Double available = new Double(android.os.Debug.getNativeHeapSize()) / 1048576.0;
            Double free = new Double(android.os.Debug.getNativeHeapFreeSize()) / 1048576.0;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            Debug.log("tag", "debug. ================ " + mMemoryCache.size() + "=================");
            Debug.log("tag", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
            // The Runtime values are divided as longs before being wrapped, so they come out as
            // whole megabytes printed with .00.
            Debug.log("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory() / 1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory() / 1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory() / 1048576)) + "MB free)");
        }
    }

    /**
     * Only publications can be selected; issue and archive tiles pass through unchanged.
     * Integer.valueOf makes remove() remove by value, not by index. The redraw updates the
     * dimming.
     */
    private void selectBook(Book book){
        if(book.getType()== Book.Type.Publication)
        {
            if(selectedBookId.contains(book.getId())){
                selectedBookId.remove(Integer.valueOf(book.getId()));
            }
            else{
                selectedBookId.add(book.getId());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One list row per model item, counting headers and shelves alike.
        return getDataforbookshelf().size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; getView reads the model directly by position.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    /**
     * Rebuilds the model as three blocks: Ericsson Review issues, white papers, and research
     * papers. Each block is a header, a row of up to four, and, if there are more than four, a
     * second row of up to three plus an archive tile when more than seven exist. The new model is
     * returned for the caller to show on the UI thread.
     */
    private ArrayList<Item_bookshelf> update() {
        // Built in a local list, so the shown model and getCount stay unchanged until the UI
        // thread swaps this one in.
        ArrayList<Item_bookshelf> newdataforbookshelf = new ArrayList<Item_bookshelf>();

        Item_bookshelf modelbook = new Item_bookshelf();
        modelbook.setType(Item_bookshelf.Type.section);
        modelbook.setTitle("Ericsson Review");
        newdataforbookshelf.add(modelbook);


        Item_bookshelf item = null;
        ArrayList<Book> tmp_book_array = new ArrayList<Book>();
        Issue currentIss = null;
        HelperFactory.SetHelper(mContext);
        List<Issue> fromOrm = new ArrayList<Issue>();
        try {
            // On SQLException the issue block stays empty: the header and one row with no books
            // are still added.
            fromOrm.addAll(HelperFactory.GetHelper().getIssueDao().getAllIssue());
        } catch (SQLException e) {
              e.printStackTrace();
        }
        Iterator<Issue> iss = fromOrm.iterator();
        while(iss.hasNext())
        {
            currentIss = iss.next();
            Book newBook = new Book();

            newBook.setId(currentIss.getId());
            newBook.setType(Book.Type.Issue);
            newBook.setTitle(currentIss.getTitle());
            tmp_book_array.add(newBook);
        }
        // Example: 10 issues give a first row of 0 to 3 and a second row of 4 to 6 plus an archive
        // tile, since 10 > 7. 7 issues give 4 to 6 with no tile, and 4 or fewer give no second
        // row.
        int min = Math.min(4, tmp_book_array.size());
        item = new Item_bookshelf();
        // The row holds a subList view of tmp_book_array. That is why later blocks assign a new
        // list to the variable instead of clearing this one.
        item.setBook(tmp_book_array.subList(0, min));
        newdataforbookshelf.add(item);

        if (tmp_book_array.size() > 4) {
            Item_bookshelf item1 = null;
            min = Math.min(7, tmp_book_array.size());
            item1 = new Item_bookshelf();
            List<Book> book = new ArrayList<Book>();
            book.addAll(tmp_book_array.subList(4, min));
            if (tmp_book_array.size() > min) {
                // The issue archive tile has no id and no children; onClick and the archive loader
                // use only its archive type.
                Book bk = new Book();
                bk.setType(Book.Type.Archive);
                bk.setArchiveType(Book.ArchiveType.Issue);
                book.add(bk);
            }
            item1.setBook(book);
            newdataforbookshelf.add(item1);
        }

        // A new list rather than clear(), so the subList views already placed in earlier rows keep
        // their contents.
        tmp_book_array = new ArrayList<Book>();
        HelperFactory.SetHelper(mContext);
        List<Publications> fromOrmPapers = new ArrayList<Publications>();
        try {
            fromOrmPapers.addAll(HelperFactory.GetHelper().getPublicationsDAO().getPublicationsForId(mContext.getResources().getInteger(R.integer.white_papers_id)));

        } catch (SQLException e) {
            e.printStackTrace();
        }
        item = new Item_bookshelf();
        item.setType(Item_bookshelf.Type.section);
        item.setTitle("White papers");
        newdataforbookshelf.add(item);

        Iterator<Publications> publicationsIter = fromOrmPapers.iterator();
        while (publicationsIter.hasNext()) {
            Publications currentPub = publicationsIter.next();
            Book newBook = new Book();
            newBook.setId(currentPub.getId());
            newBook.setType(Book.Type.Publication);
            newBook.setTitle(currentPub.getTitle());
            newBook.setFirst_publish(currentPub.getFirst_publish());
            newBook.setImage(currentPub.getImage());
            tmp_book_array.add(newBook);
        }

        min = Math.min(4, tmp_book_array.size());
        item = new Item_bookshelf();
        item.setBook(tmp_book_array.subList(0, min));
        newdataforbookshelf.add(item);

        if (tmp_book_array.size() > 4) {
            Item_bookshelf item1 = null;
            min = Math.min(7, tmp_book_array.size());
            item1 = new Item_bookshelf();
            List<Book> book = new ArrayList<Book>();
            book.addAll(tmp_book_array.subList(4, min));
            if (tmp_book_array.size() > min) {
                Book bk = new Book();
                // The papers after the first seven are copied out as the tile's children.
                ArrayList<Book> tmp = new ArrayList<>(tmp_book_array.subList(min, tmp_book_array.size()));
                bk.setChilds(tmp);
                bk.setType(Book.Type.Archive);
                bk.setArchiveType(Book.ArchiveType.Whitepapers);
                book.add(bk);
                Iterator<Book> iter = tmp.iterator();
                Debug.log("adapter update", "size 2:"+tmp.size());
                while(iter.hasNext()) {
                    Book currBook = iter.next();
                    int i=0;
                    // Any cached cover of a paper moved into the archive is dropped from the
                    // LruCache.
                    if (getBitmapFromMemCache(currBook.getId()) != null) {
                        clearCache(currBook.getId());

                        Debug.log("adapter update", "size 2:"+i++);
                    }
                }
            }
            item1.setBook(book);
            newdataforbookshelf.add(item1);
        }

        tmp_book_array = new ArrayList<Book>();
        HelperFactory.SetHelper(mContext);
        ArrayList<Publications> fromOrmResearchPapers = new ArrayList<Publications>();
        try {
            fromOrmResearchPapers.addAll(HelperFactory.GetHelper().getPublicationsDAO().getPublicationsForId(mContext.getResources().getInteger(R.integer.research_papers_id)));
        } catch (SQLException e) {
            e.printStackTrace();
        }

        item = new Item_bookshelf();
        item.setType(Item_bookshelf.Type.section);
        item.setTitle("Research papers");
        newdataforbookshelf.add(item);

        Iterator<Publications> publicationsResearchIter = fromOrmResearchPapers.iterator();
        while (publicationsResearchIter.hasNext()) {
            Publications currentPub = publicationsResearchIter.next();
            Book newBook = new Book();
            newBook.setId(currentPub.getId());
            newBook.setType(Book.Type.Publication);
            newBook.setTitle(currentPub.getTitle());
            newBook.setFirst_publish(currentPub.getFirst_publish());
            newBook.setImage(currentPub.getImage());
            tmp_book_array.add(newBook);
        }

        min = Math.min(4, tmp_book_array.size());
        item = new Item_bookshelf();
        item.setBook(tmp_book_array.subList(0, min));
        newdataforbookshelf.add(item);
        if (tmp_book_array.size() > 4) {
            Item_bookshelf item1 = null;
            min = Math.min(7, tmp_book_array.size());
            item1 = new Item_bookshelf();
            List<Book> book = new ArrayList<Book>();
            book.addAll(tmp_book_array.subList(4, min));
            if (tmp_book_array.size() > min) {
                Book bk = new Book();
                // Same split as for white papers: at most seven on the shelf, and the rest become
                // children of the research archive tile.
                ArrayList<Book> tmp = new ArrayList<>(tmp_book_array.subList(min, tmp_book_array.size()));
                bk.setChilds(tmp);
                bk.setType(Book.Type.Archive);
                bk.setArchiveType(Book.ArchiveType.Researchpapers);
                book.add(bk);
                Iterator<Book> iter = tmp.iterator();
                while(iter.hasNext()) {
                    Book currBook = iter.next();
                    // Covers of research papers moved into the archive are evicted in the same
                    // way.
                    if (getBitmapFromMemCache(currBook.getId()) != null) {
                        clearCache(currBook.getId());
                    }
                }

            }
            item1.setBook(book);
            newdataforbookshelf.add(item1);
        }
        // The new model is built separately. The shown list keeps its old contents until the
        // caller swaps this one in.
        return newdataforbookshelf;
    }

    private int getDP(int pixel) {
        // Multiplies by screen density and truncates. For example, 8 at density 2.0 gives 16, and
        // 5 at density 1.5 gives 7.
        float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (pixel * scale);
        return dpAsPixels;
    }

    // container for single shelf
    private int hightShelf(){
        // Row height is one cover height plus the top and bottom padding of the shelf background
        // drawable.
        Rect padding = new Rect();
        Drawable background = mContext.getResources().getDrawable(R.drawable.bookshelf_background);
        background.getPadding(padding);
        int sum = heightPreview();
        sum += (padding.bottom + padding.top);
        return sum;

    }

    private int widthPreview(){

        // Screen width minus the shelf background's left and right padding, split into four and
        // truncated. For example, 1080 px with 20 + 20 padding gives 260.
        Rect padding = new Rect();
        Drawable background = mContext.getResources().getDrawable(R.drawable.bookshelf_background);
        background.getPadding(padding);
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float width= (float)size.x;
        float pad= (padding.left+padding.right);
        float sum =  ((width - pad) / 4);
        return (int)sum;
    }

    /**
     * Height is width divided by 0.75, a 3:4 portrait cover. For example, 260 gives 346.
     */
    private int heightPreview(){
        return  (int)(widthPreview()/0.75);
    }

    public void show_review(Book book){

        // The issue lookup's result is not used; the host is called with the Book either way.
        HelperFactory.SetHelper(mContext);
        Issue temp = null;
        try {
            temp = HelperFactory.GetHelper().getIssueDao().getIssueForId(book.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        showFragment.showIssue(book);

    }

    public void show_Issue_Archive(){
        // Both archive routes go to the host activity through ShowFragment.
        showFragment.showIssueArchive();
    }

    public void show_archive(Book.ArchiveType type){
        showFragment.showArchivePublication(type);
    }


    public void show_reader(Book book){

        // A SQLException leaves publication null, so the reader does not open.
        Publications publication = null;
        try {
            publication = HelperFactory.GetHelper().getPublicationsDAO().getPubForId(book.getId());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The reader is opened only when the publication status is NORMAL and the publication exists in
        // the database.
        if(PublicationStatus.getInstance(mContext).getPublicationStatus(book.getId()) == PublicationStatus.NORMAL){
            if(publication != null) {
                HelperFactory.SetHelper(mContext);
                Intent show_reader = new Intent(mContext, MainReaderActivity.class);
                // The reader receives only the publication id, under the extra "pubId".
                show_reader.putExtra("pubId", book.getId());
                mContext.startActivity(show_reader);
            }
        }
    }

    /**
     * Removing a missing key does nothing. Any exception, such as LruCache rejecting a null key,
     * is logged instead of thrown.
     */
    public void clearCache(Integer key){
        try
        {
            Debug.log("Adapter", "clear cache; key: " + key + "; get: " + mMemoryCache.get(key));
            mMemoryCache.remove(key);
        }
        catch(Exception e)
        {
            Debug.log("Adapter", "error; clear cache by key " + e.getMessage());
        }
    }

    /**
     * Loads a cover through the LruCache and sets it if the image view still exists. The
     * WeakReference keeps the task from holding a recycled row alive.
     */
    class BitmapWorkerTask extends AsyncTask<Book,Void,Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private Book book = null;
        public BitmapWorkerTask(ImageView img){
            imageViewReference = new WeakReference<ImageView>(img);
        }

        @Override
        protected Bitmap doInBackground(Book... params) {

            book = params[0];
            // The check and the store are separate steps, so two tasks for one id may both fetch.
            // addBitmapToMemoryCache keeps whichever bitmap arrives first.
            if(getBitmapFromMemCache(book.getId()) == null) {
                Debug.log("hightPreview", "" + heightPreview());
                addBitmapToMemoryCache(book.getId(), StaticMethodsCommunication.getPreviewIssueScaleForDevice(mContext, book.getId(), new Point(widthPreview(), heightPreview()), book.getType()));
            }
            // Can be null when the fetch returned null or the entry was already evicted;
            // onPostExecute then leaves the view alone.
            return mMemoryCache.get(book.getId());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if(imageViewReference != null && bitmap!=null) {
                final ImageView imageView = imageViewReference.get();
                if(imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }
    /**
     * When true, the badge loaders blank the slot and hide its badge before loading, and set the
     * badge back to opaque once loading finishes.
     */
    public  boolean isScrolling = false;
    //bookshelf issue background
    class BitmapWorkerTaskBadge extends AsyncTask<Book,Void,Bitmap> {
        /**
         * The cover loader used by getView for issues and publications. It uses the LruCache and
         * weak references to the slot's image and badge.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<BadgeView>  badgeViewReference;

        private Book book = null;
        public BitmapWorkerTaskBadge(ImageView img, BadgeView badge){
            imageViewReference = new WeakReference<ImageView>(img);
            badgeViewReference = new WeakReference<BadgeView>(badge);
        }



        @Override
        protected void onPreExecute() {

            if(isScrolling) {
                if (getCount() > 0) {
                    imageViewReference.get().setImageBitmap(null);
                    // View.setAlpha takes a float from 0 to 1, so 0 hides the badge, and
                    // onPostExecute sets it back to 1 for full opacity.
                    badgeViewReference.get().setAlpha(0);
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Book... params) {
            book = params[0];
            // The first bind of a book fetches and caches a cover scaled to the slot size; later
            // binds read it from the cache.
            if(getBitmapFromMemCache(book.getId()) == null) {
                addBitmapToMemoryCache(book.getId(), StaticMethodsCommunication.getPreviewIssueScaleForDevice(mContext, book.getId(), new Point(widthPreview(), heightPreview()), book.getType()));
            }
            return mMemoryCache.get(book.getId());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(imageViewReference != null && bitmap!=null) {
                final ImageView imageView = imageViewReference.get();
                // A recycled slot is tagged with another Book by now and keeps its own cover.
                if (imageView != null && imageView.getTag() == book) {
                    if(getCount()>0)
                        imageView.setImageBitmap(bitmap);
                }
            }

            if(badgeViewReference!= null){
                BadgeView badge = badgeViewReference.get();
                if(badge != null) {
                    // The badge is made opaque again whenever the model is not empty, even when no
                    // bitmap arrived.
                    if(getCount()>0)
                        badge.setAlpha(1);
                }

            }

        }
    }

    //for bookshelf Arhive background
    class BitmapWorkerTaskArchive extends AsyncTask<Book,Void,Bitmap> {
        /**
         * Loads archive artwork for an archive type; the result is not cached.
         */
        private final WeakReference<ImageView> imageViewReference;
        private Book book = null;

        public BitmapWorkerTaskArchive(ImageView img){
            imageViewReference = new WeakReference<ImageView>(img);
        }

        @Override
        protected Bitmap doInBackground(Book... params) {
            book = params[0];
            // Artwork is chosen and scaled by archive type alone, so book ids play no part here.
            Bitmap archive_preview = StaticMethodsCommunication.resizeArchive(mContext,book.getArchiveType(), new Point(widthPreview(), heightPreview()));
            return archive_preview;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(imageViewReference != null && bitmap!=null) {
                final ImageView imageView = imageViewReference.get();
                if(imageView!=null){
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }

    //bookshelf Arhive background
    class BitmapWorkerTaskArchiveBadge extends AsyncTask<Book,Void,Bitmap> {
        /**
         * The archive-tile loader used by getView. It draws artwork by archive type, not cached,
         * and fades the badge like the cover loader.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<BadgeView>  badgeViewReference;
        private Book book = null;

        public BitmapWorkerTaskArchiveBadge(ImageView img, BadgeView badge){
            imageViewReference = new WeakReference<ImageView>(img);
            badgeViewReference = new WeakReference<BadgeView>(badge);
        }

        @Override
        protected void onPreExecute() {

            if(isScrolling) {
                // While scrolling, the old artwork is cleared even if the model is empty; only the
                // badge fade depends on getCount.
                imageViewReference.get().setImageBitmap(null);
                if (getCount() > 0)
                    badgeViewReference.get().setAlpha(0);
            }
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Book... params) {
            book = params[0];
            // Nothing is cached, so every bind of an archive tile scales the artwork again.
            Bitmap archive_preview = StaticMethodsCommunication.resizeArchive(mContext,book.getArchiveType(), new Point(widthPreview(), heightPreview()));
            return archive_preview;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(imageViewReference != null && bitmap!=null) {
                final ImageView imageView = imageViewReference.get();
                // The tag check skips drawing when the slot has been rebound to another Book since
                // this task started.
                if(imageView!=null && imageView.getTag() == book){
                    if(getCount()>0)
                        imageView.setImageBitmap(bitmap);
                }
            }

            if(badgeViewReference!= null){
                BadgeView badge = badgeViewReference.get();
                if(badge != null){
                    if(getCount()>0)
                        badge.setAlpha(1);
                }
            }

        }
    }
}
