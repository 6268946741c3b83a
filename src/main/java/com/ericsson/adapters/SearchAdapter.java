/*
 * Shows search results in the item_search_listview layout and reuses rows through a ViewHolder
 * kept in the row tag. The new-row branch and the recycled-row branch run the same binding. A
 * publication the DAO reports as downloaded shows an in-bookshelf label. Otherwise the row shows a
 * progress bar while Download reports it in progress, and a download button when it does not. A
 * click checks connectivity, sends an analytics event and hands the publication to the Download
 * singleton.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ericsson.R;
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

public class SearchAdapter extends BaseAdapter {

    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    private List<Publications> searchData = new ArrayList<Publications>();

    private Context mContext;

    private final static String TAG = "SearchAdapter";

    public SearchAdapter(Context con, List<Publications> data) {
        imageLoader = new ImageLoader(con);
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list reference; counts and items read it directly.
        searchData = data;
        mContext = con;
    }

    @Override
    public int getCount() {
        return searchData.size();
    }

    @Override
    public Publications getItem(int position) {
        // Returns the publication at the position; an index out of range throws.
        return searchData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Publications currentBook = searchData.get(position);
        ViewHolder holder;
        // Both branches repeat the same binding code, so a change to how a row is filled must be
        // made in both.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_listview, null);
            holder.book_image = (ImageView) convertView.findViewById(R.id.book_image);
            holder.book_title = (TextView) convertView.findViewById(R.id.book_title);
            holder.book_cat = (TextView) convertView.findViewById(R.id.book_cat);
            holder.book_date = (TextView) convertView.findViewById(R.id.book_date);

            if (convertView.findViewById(R.id.imgBtn_download) instanceof android.widget.ImageView) {
                holder.btn_download = ((ImageButton) convertView.findViewById(R.id.imgBtn_download));
            } else {
                holder.btn_download = ((Button) convertView.findViewById(R.id.imgBtn_download));
            }

            // Non-focusable, so the ListView can still deliver clicks on the row itself.
            holder.btn_download.setFocusable(false);

            holder.book_in_bookshelf = (TextView) convertView.findViewById(R.id.txt_inBookShelf);
            holder.downloadProgress = (ProgressBar) convertView.findViewById(R.id.pb_download);

            try {
                // SetHelper runs only here. The recycled branch relies on it because any recycled
                // row was first created through this branch.
                HelperFactory.SetHelper(mContext);
                // Each outcome sets all three status views, so whatever state the layout or a
                // previous publication left behind is overwritten.
                if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(
                        currentBook.getId())) {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.btn_download.setVisibility(View.GONE);
                    holder.book_in_bookshelf.setText(R.string.search_fragment_txt_inbookshelf);
                    holder.book_in_bookshelf.setVisibility(View.VISIBLE);
                } else {
                    if (Download.getInstance(mContext).getStatusOfPublication(currentBook)) {
                        holder.book_in_bookshelf.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.book_in_bookshelf.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.VISIBLE);
                    }
                }
            } catch (SQLException e) {
                // On SQLException the status views keep their layout defaults, or a recycled row's
                // previous state, and only the stack trace is printed.
                e.printStackTrace();
            }

            final String url = currentBook.getImage();
            holder.book_image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(url, holder.book_image);

            holder.book_title.setText(currentBook.getTitle());

            // See parseCat for the combined category text.
            holder.book_cat.setText(parseCat(currentBook));

            holder.book_date.setText(getDate(currentBook.getFirst_publish()));

            // As for a recycled row, tracking and the download depend on connectivity.
            holder.btn_download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The publication is looked up again by the captured position at click time.
                    // Event and download both run only when the check returns true.
                    if (NetworkState.isConnectedDialog(mContext)) {
                        EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                        easyTracker.send(MapBuilder.createEvent("User Experience",
                                mContext.getString(R.string.active_downloads),
                                searchData.get(position).getTitle(),
                                null).build());
                        Download dHandler = Download.getInstance(mContext);
                        dHandler.setPubToDownload(searchData.get(position));
                    }
                }
            });
            // The holder is stored so the recycled branch can skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

            try {
                // This uses the helper already set in the new-row branch.
                if (HelperFactory.GetHelper().getPublicationsDAO().isDownload(
                        currentBook.getId())) {
                    holder.downloadProgress.setVisibility(View.GONE);
                    holder.btn_download.setVisibility(View.GONE);
                    holder.book_in_bookshelf.setText(R.string.search_fragment_txt_inbookshelf);
                    holder.book_in_bookshelf.setVisibility(View.VISIBLE);
                } else {
                    if (Download.getInstance(mContext).getStatusOfPublication(currentBook)) {
                        holder.book_in_bookshelf.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                    } else {
                        holder.downloadProgress.setVisibility(View.GONE);
                        holder.book_in_bookshelf.setVisibility(View.GONE);
                        holder.btn_download.setVisibility(View.VISIBLE);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            final String url = currentBook.getImage();
            holder.book_image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageLoader.DisplayImage(url, holder.book_image);

            holder.book_title.setText(currentBook.getTitle());

            holder.book_cat.setText(parseCat(currentBook));

            holder.book_date.setText(getDate(currentBook.getFirst_publish()));

            // setOnClickListener replaces the listener from the row's previous bind, so a click
            // always targets the position of the latest bind.
            holder.btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkState.isConnectedDialog(mContext)) {
                        Download mDownload = Download.getInstance(mContext);
                        EasyTracker easyTracker = EasyTracker.getInstance(mContext);
                        easyTracker.send(MapBuilder.createEvent("User Experience",
                                mContext.getString(R.string.active_downloads),
                                searchData.get(position).getTitle(),
                                null).build());
                        mDownload.setPubToDownload(searchData.get(position));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Joins the category and the parent name with a space. For example, "News" and "Reports" give
     * "News Reports", and a null part appears as the text "null".
     */
    private String parseCat(Publications pub) {
        return pub.getCat() + " " + pub.getParent_name();
    }

    public static class ViewHolder {
        ImageView book_image;
        View btn_download;
        TextView book_in_bookshelf;
        ProgressBar downloadProgress;
        TextView book_title;
        TextView book_cat;
        TextView book_date;
    }

    /**
     * Converts seconds to milliseconds and formats them as dd.MM.yyyy in the default time zone.
     * For example, 86400 gives "02.01.1970" in UTC.
     */
    private String getDate(long date) {
        String pattern = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        TimeZone tz = TimeZone.getDefault();
        sdf.setTimeZone(tz);
        return sdf.format(new Date(date * 1000));
    }
}
