/*
 * Lists archived publications, building every row from a fresh inflation instead of reusing
 * convertView. For each unfinished publication it adds a Button or a ProgressBar, both created in
 * code, into the row's ll_stat_pub container. The choice depends on the DAO's downloaded state and
 * on the Download singleton's status. refresh reloads the list from the DAO for the category whose
 * id is held in an integer resource, refills the shared list in place and notifies the view.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.download.Download;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.server_com.NetworkState;
import com.fedorvlasov.lazylist.ImageLoader;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ReviewArchiveAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    /**
     * The constructor replaces this with the caller's list reference. refresh clears and refills
     * that same list, so the caller's list changes as well.
     */
    private List<Publications> searchData = new ArrayList<Publications>();

    private Context mContext;

    public ReviewArchiveAdapter(Context con, List<Publications> data) {
        imageLoader = new ImageLoader(con);
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchData = data;
        mContext = con;
        // The returned Download instance is not kept; every later use calls getInstance again.
        Download.getInstance(con);
    }

    @Override
    public int getCount() {
        return searchData.size();
    }

    @Override
    public Publications getItem(int position) {
        return searchData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Publications currentBook = searchData.get(position);

        // A new row is inflated on every call and convertView is ignored. ll_stat_pub therefore
        // starts with none of the controls added by an earlier bind, so addView below never stacks
        // controls from a previous publication.
        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_search_listview, null);
        holder.book_image = (ImageView) convertView.findViewById(R.id.book_image);
        holder.book_title = (TextView) convertView.findViewById(R.id.book_title);
        holder.book_cat = (TextView) convertView.findViewById(R.id.book_cat);
        holder.book_date = (TextView) convertView.findViewById(R.id.book_date);
        holder.ll_stat_pub = (LinearLayout) convertView.findViewById(R.id.ll_stat_pub);

        // The button is made non-focusable because a focusable child in a ListView row keeps the
        // row itself from receiving item clicks.
        holder.book_download = new Button(mContext);
        holder.book_download.setFocusable(false);
        holder.downloadProgress = new ProgressBar(mContext);

        try {
            // The downloaded state comes from the DAO by id. Downloaded rows get no control at
            // all. If the query throws, only the stack trace is printed and the row keeps its text
            // and image but no control.
            if (!HelperFactory.GetHelper().getPublicationsDAO().isDownload(currentBook.getId())) {
                if (Download.getInstance(mContext).getStatusOfPublication(currentBook)) {
                    holder.ll_stat_pub.addView(holder.downloadProgress);
                } else {
                    holder.book_download.setText(R.string.search_fragment_btn_download);
                    holder.ll_stat_pub.addView(holder.book_download);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This adapter shows the search image, unlike the other adapters, which show getImage.
        final String url = currentBook.getSearch_image();
        holder.book_image.setScaleType(ImageView.ScaleType.FIT_XY);
        imageLoader.DisplayImage(url, holder.book_image);

        holder.book_title.setText(currentBook.getTitle());

        holder.book_cat.setText(currentBook.getCat());

        holder.book_date.setText(getDate(currentBook.getFirst_publish()));

        holder.book_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the analytics event depends on this check. The publication is handed to
                // Download whether or not the check returns true.
                if (NetworkState.isConnectedDialog(mContext)) {
                    EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                    easyTracker.send(MapBuilder.createEvent("User Experience",
                            mContext.getString(R.string.active_downloads),
                            searchData.get(position).getTitle(),
                            null).build());
                }
                Download dHandler = Download.getInstance(mContext);
                dHandler.setPubToDownload(searchData.get(position));
            }
        });

        convertView.setTag(holder);

        return convertView;
    }

    public void refresh() {
        // Sets up the helper before GetHelper is used below.
        HelperFactory.SetHelper(mContext);
        try {
            List<Publications> temp = new ArrayList<Publications>();
            temp.addAll(HelperFactory.GetHelper().getPublicationsDAO().getPublicationsForId(mContext.getResources().getInteger(R.integer.white_papers_id)));

            // temp holds a separate copy, so clearing searchData does not lose the loaded rows.
            // Math.min keeps subList's start within range: 10 rows give subList(7, 10), which is 3
            // rows, and 5 rows give subList(5, 5), which is empty.
            searchData.clear();
            // the archive lists everything after the first seven publications
            searchData.addAll(temp.subList(Math.min(7, temp.size()), temp.size()));

        } catch (SQLException e) {
            // When the query throws, clear has not yet run, so the old rows stay;
            // notifyDataSetChanged still fires below.
            e.printStackTrace();
        }

        Debug.log("update", "refresh");

        notifyDataSetChanged();
    }

    /**
     * Converts seconds since the epoch to milliseconds and formats them as day.month.year in the
     * default time zone. For example, 0 gives "01.01.1970" in UTC.
     */
    private String getDate(long date) {
        String pattern = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(new Date(date * 1000));
    }

    /**
     * It is set as the row's tag, but this class never reads it back because rows are not reused.
     */
    public static class ViewHolder {
        ImageView book_image;
        Button book_download;
        ProgressBar downloadProgress;
        TextView book_title;
        TextView book_cat;
        TextView book_date;
        LinearLayout ll_stat_pub;
    }
}
