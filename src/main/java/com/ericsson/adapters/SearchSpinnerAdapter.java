/*
 * Feeds a spinner from a list of Cats, showing each entry's title in the platform's simple spinner
 * layouts for both the closed view and the drop-down. Count and items come from its own reference
 * to the list it was given.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ericsson.debug.Debug;
import com.ericsson.model.objects.Cats;

import java.util.ArrayList;

public class SearchSpinnerAdapter extends ArrayAdapter<Cats> {

    private Context context;
    /**
     * The same list passed to the superclass; getCount, getItem and both view methods read this
     * reference.
     */
    private ArrayList<Cats> data;

    public SearchSpinnerAdapter(Context context, int textViewResourceId, ArrayList<Cats> dataAr) {
        super(context, textViewResourceId, dataAr);
        this.context = context;
        this.data = dataAr;
        // Logs the entry count; a null list would throw here.
        Debug.log("adapter ", dataAr.size() + "");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a missing convertView is inflated. A reused row keeps its view, and its text is
        // reset below for the new position.
        if (convertView == null) {
            row = mInflater.inflate(android.R.layout.simple_spinner_item, null);
        }
        // text1 is the text view id inside the platform spinner layouts.
        TextView txt_title = (TextView) row.findViewById(android.R.id.text1);
        txt_title.setText(data.get(position).getTitle());

        Debug.log("adapter", position + "");
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // The drop-down uses the platform's drop-down item layout, so open-list entries differ
            // from the closed view.
            row = mInflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }

        TextView txt_title = (TextView) row.findViewById(android.R.id.text1);
        txt_title.setText(data.get(position).getTitle());

        Debug.log("adapter", position + "");
        return row;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Cats getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0.
        return 0;
    }
}
