/*
 * Shows a mixed list of Cat and Year objects as rows for picking search parameters, inflating a
 * search_filter row for each position and putting the Cat's title or the Year's year into its
 * text1 view. Objects of any other type get a row that keeps the layout's own text.
 */
package com.ericsson.model.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.Year;

import java.util.List;

/**
 * Adapter for choise cat_id or year for search
 */

public class DialogSearchParamTabAdapter extends BaseAdapter
{

    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, so later changes to that list show up in the next getCount
     * and getView.
     */
    private List<Object> arrayCat;
    public DialogSearchParamTabAdapter(Context context, List<Object> array)
    {
        arrayCat = array;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so no getItem or getView call reaches it.
        return arrayCat != null ? arrayCat.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return arrayCat.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = inflater.inflate(R.layout.search_filter, null);
        TextView txt_title_item = (TextView) view.findViewById(R.id.text1);


        // The two checks are independent; an object that is neither type leaves the text unset.
        if (arrayCat.get(position) instanceof Cat) {
            txt_title_item.setText(((Cat)arrayCat.get(position)).getTitle_s());
        }
        if (arrayCat.get(position) instanceof  Year) {
            txt_title_item.setText(((Year)arrayCat.get(position)).getYear());
        }
        return view;
    }

}
