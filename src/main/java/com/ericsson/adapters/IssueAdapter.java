/*
 * Binds a list of Publications to rows of the item_search_listview layout and reuses inflated rows
 * through a ViewHolder stored as each row's tag. Each bind sets the row's controls from the
 * publication and from the Download singleton. If the publication is not downloaded, the row shows
 * a download button, or a progress bar while a download runs; otherwise it shows neither. The
 * delete button shows only in edit mode for downloaded items, and new items get a badge and a
 * highlighted background. Clicks hand the publication to the Download or Delete singleton, and
 * setEdit toggles edit mode and rebinds the visible rows.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.delete.Delete;
import com.ericsson.download.Download;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.server_com.NetworkState;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class IssueAdapter extends BaseAdapter {

    /**
     * Log tag passed to every Debug.log call in this adapter except the one that logs the delete
     * position.
     */
    private static final String TAG = "IssueAdapter";
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's own list reference, so changes
     * the caller makes to it show up after notifyDataSetChanged.
     */
    private List<Publications> searchData = new ArrayList<Publications>();
    /**
     * Edit mode, read by getView on every bind to decide whether downloaded rows show their delete
     * button.
     */
    boolean bIsEdit = false;
    private Context context;

    public IssueAdapter(Context con, List<Publications> data) {
        imageLoader = new ImageLoader(con);
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.searchData = data;
        this.context = con;
        HelperFactory.SetHelper(con);
    }

    public void setEdit() {
        // Flips the flag; notifyDataSetChanged makes the list rebind its visible rows so delete
        // buttons appear or disappear at once.
        bIsEdit = bIsEdit == false;
        notifyDataSetChanged();
    }

    public boolean getIsEdit() {
        return bIsEdit;
    }

    @Override
    public int getCount() {
        return searchData.size();
    }

    @Override
    public List<HashMap<String, String>> getItem(int position) {
        // Returns null for every position, so code that needs a row's publication must read it
        // from the list given to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position must lie in 0..getCount()-1, or List.get throws.
        final Publications currentBook = searchData.get(position);

        final ViewHolder holder;
        // A null convertView means a fresh row: the child views are looked up once and cached in
        // the tag. A recycled row still carries the previous publication's visibility, background
        // and badge, so everything below resets them on every bind.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_listview, null);

            holder.book_image = (ImageView) convertView.findViewById(R.id.book_image);
            holder.book_title = (TextView) convertView.findViewById(R.id.book_title);
            holder.book_cat = (TextView) convertView.findViewById(R.id.book_cat);
            holder.book_date = (TextView) convertView.findViewById(R.id.book_date);

            // The download control is stored as a plain View, so the layout may supply either an
            // ImageButton or a Button under this id.
            if (convertView.findViewById(R.id.imgBtn_download) instanceof android.widget.ImageView) {
                holder.btn_download = ((ImageButton) convertView.findViewById(R.id.imgBtn_download));
            } else {
                holder.btn_download = ((Button) convertView.findViewById(R.id.imgBtn_download));
            }

            if (convertView.findViewById(R.id.imgBtn_delete) instanceof android.widget.ImageView) {
                holder.btn_delete = ((ImageButton) convertView.findViewById(R.id.imgBtn_delete));
            } else {
                holder.btn_delete = ((Button) convertView.findViewById(R.id.imgBtn_delete));
            }

            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.pb_download);
            holder.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);

            // One badge is created per inflated row, attached to ll_container, and later shown or
            // hidden according to each publication bound to the row.
            holder.badge = new BadgeView(context, holder.ll_container);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Three states: not downloaded and in progress shows the progress bar, not downloaded and
        // idle shows the download button, and downloaded hides both.
        if (!currentBook.isDownload()) {
            if (Download.getInstance(context).getStatusOfPublication(currentBook)) {
                holder.btn_download.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.btn_download.setVisibility(View.VISIBLE);
            }
        } else {
            holder.btn_download.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
        }
        // If the button starts out VISIBLE or GONE, these three checks leave it visible only when
        // edit mode is on and the publication is downloaded. For example, a downloaded row rebound
        // after edit mode ends goes from VISIBLE to GONE.
        if (!currentBook.isDownload() && holder.btn_delete.getVisibility() == View.VISIBLE) {
            holder.btn_delete.setVisibility(View.GONE);
        }
        if (bIsEdit && currentBook.isDownload() && holder.btn_delete.getVisibility() == View.GONE) {
            holder.btn_delete.setVisibility(View.VISIBLE);
        }
        if (!bIsEdit && currentBook.isDownload() && holder.btn_delete.getVisibility() == View.VISIBLE) {
            holder.btn_delete.setVisibility(View.GONE);
        }

        final String url = currentBook.getImage();
        holder.book_image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The ImageLoader created in the constructor fills the cover for this URL into the image
        // view.
        imageLoader.DisplayImage(url, holder.book_image);

        holder.book_title.setText(currentBook.getTitle());

        holder.book_cat.setText(currentBook.getCat());

        // The first-publish value is taken as seconds; see getDate.
        holder.book_date.setText(getDate(currentBook.getFirst_publish()));

        // The listener is replaced on every bind. It looks the publication up again by the
        // captured position when clicked, not through currentBook.
        holder.btn_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Debug.log(TAG, "Issue Download clicked");

                // Only when this connectivity check returns true are the analytics event sent and
                // the publication handed to Download.
                if (NetworkState.isConnectedDialog(context)) {
                    EasyTracker easyTracker = EasyTracker.getInstance(context);
                    easyTracker.send(MapBuilder.createEvent("User Experience",
                            context.getString(R.string.active_downloads),
                            searchData.get(position).getTitle(),
                            null).build());

                    Download dHandler = Download.getInstance(context);
                    dHandler.setPubToDownload(searchData.get(position));
                }

            }
        });

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Debug.log(TAG, "DELETE: click");
                // The bounds check covers a list that shrank between bind and click. Out of range,
                // nothing is deleted, but the button below is still disabled.
                if (position < searchData.size()) {
                    Delete dHandler = Delete.getInstance(context);
                    dHandler.setPubToDelete(searchData.get(position));
                }
                // v is the clicked button, and findViewById on a view returns the view itself when
                // its id matches, so this disables the button that was pressed. It is enabled
                // again on the next bind.
                if (v.findViewById(R.id.imgBtn_delete) instanceof android.widget.ImageView) {
                    ((ImageButton) v.findViewById(R.id.imgBtn_delete)).setEnabled(false);
                } else {
                    ((Button) v.findViewById(R.id.imgBtn_delete)).setEnabled(false);
                }
                Debug.log("delete position", position + "");

            }
        });

        // New takes priority over downloaded. New rows get the badge, the highlighted background
        // and a bold title. Downloaded rows keep the background with a normal title and no badge.
        // All other rows have the background removed.
        if (currentBook.isNew()) {
            holder.badge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
            holder.badge.setBadgeMargin(0);
            holder.badge.show();
            convertView.setBackgroundResource(R.color.new_row_background);
            holder.book_title.setTypeface(null, Typeface.BOLD);
        } else if (currentBook.isDownload()) {
            holder.book_title.setTypeface(null, Typeface.NORMAL);
            convertView.setBackgroundResource(R.color.new_row_background);
            holder.badge.hide();
        } else {
            holder.book_title.setTypeface(null, Typeface.NORMAL);
            // Resource 0 removes the background, so a recycled row that was highlighted does not
            // keep the color.
            convertView.setBackgroundResource(0);
            holder.badge.hide();
        }

        holder.badge.setBackgroundResource(R.drawable.new_for_row);
        // Re-enables a delete button that an earlier click on this recycled row disabled.
        holder.btn_delete.setEnabled(true);

        return convertView;
    }

    /**
     * Converts seconds since the epoch to milliseconds and formats them as day.month.year in the
     * device's default time zone. For example, 86400 gives 86400000 ms, which is "02.01.1970" in
     * UTC.
     */
    private String getDate(long date) {
        String pattern = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(new Date(date * 1000));
    }

    /**
     * Caches a row's child views. The two button fields are typed View because the layout may
     * supply a Button or an ImageButton.
     */
    public static class ViewHolder {

        ImageView book_image;
        View btn_delete;
        View btn_download;
        ProgressBar downloadProgress;
        TextView book_title;
        TextView book_cat;
        TextView book_date;
        BadgeView badge;
        LinearLayout ll_container;
    }
}
