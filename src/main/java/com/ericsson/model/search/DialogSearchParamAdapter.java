/*
 * Builds the flat row list for a multiple-choice ListView. It holds a "PUBLICATIONS" header, one
 * row per Cat read from the database, then a "YEAR" header and one row per Year. Each header draws
 * a select-all button whose icon depends on bSelectAllPub or bSelectAllYear. The owning fragment
 * reads and writes these flags through the getters and setters. A header click flips its flag and
 * calls back into the fragment through DialogSearchParamInterface, and the fragment changes which
 * rows are checked.
 */
package com.ericsson.model.search;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Year;
import com.ericsson.model.search.DialogSearchParamItem.Type;
import com.ericsson.model.search.DialogSearchParamItem.TypeSection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DialogSearchParamAdapter extends BaseAdapter {
	
	ArrayList<DialogSearchParamItem> arrItem;
	LayoutInflater inflater;
	private int iSizeOfCat = 0;
	private int iSizeOfYear = 0;
	
	/**
	 * True makes the matching header show ic_select_not and false makes it show ic_select_all; the
	 * fragment keeps these in step with whether every row of that type is checked.
	 */
	boolean bSelectAllPub = true;
	boolean bSelectAllYear = true;
	
	DialogSearchParamInterface dialogInterface;
	
	/**
	 * The Fragment must be a DialogSearchParamFragment or the cast throws ClassCastException, and
	 * it must be attached, since getActivity supplies the inflater and the database helper.
	 */
	public DialogSearchParamAdapter(Fragment context) {
		dialogInterface = (DialogSearchParamFragment) context;
		inflater = (LayoutInflater) context.getActivity().getSystemService("layout_inflater");
		HelperFactory.SetHelper(context.getActivity());
		
		
		arrItem = new ArrayList<DialogSearchParamItem>();
		List<Cat> listCat = new ArrayList<Cat>();
		List<Year> listYear = new ArrayList<Year>();
		
		
		// If getAllCat throws, both lists stay empty; if only getAllYears throws, cats are kept
		// and years stay empty; either way the two headers are still added.
		try {
			listCat= HelperFactory.GetHelper().getCatDAO().getAllCat();
			listYear = HelperFactory.GetHelper().getYearsDao().getAllYears();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The sizes exclude the headers, so with 3 cats and 2 years the list has 7 rows: header at
		// 0, cats at 1 to 3, year header at 4, years at 5 and 6.
		iSizeOfCat = listCat.size();
		iSizeOfYear = listYear.size();
		
		// PUBLICATION LIST
			DialogSearchParamItem itemSectionPub = new DialogSearchParamItem();
			itemSectionPub.type= Type.Section;
			itemSectionPub.setTitle("PUBLICATIONS");
			itemSectionPub.setSecType(TypeSection.Cat);
			arrItem.add(itemSectionPub);
			
			for (Cat cat: listCat){
			DialogSearchParamItem item = new DialogSearchParamItem();
			item.setCat(cat);
			item.setType(Type.Cat);
			arrItem.add(item);
			}
		// YEAR LIST
			DialogSearchParamItem itemSectionYear = new DialogSearchParamItem();
			itemSectionYear.type = Type.Section;
			itemSectionYear.setTitle("YEAR");
			itemSectionYear.setSecType(TypeSection.Year);
			arrItem.add(itemSectionYear);
			
			for (Year year: listYear){
			DialogSearchParamItem item = new DialogSearchParamItem();
			item.setYear(year);
			item.setType(Type.Year);
			arrItem.add(item);
			}
	}
	public int getSizeOfCat(){
		return iSizeOfCat;
	}
	public int getSizeOfYear(){
		return iSizeOfYear;
	}
	public void SetSelectAllPub(boolean select){
		bSelectAllPub = select;
	}
	public void SetSelectAllYear(boolean select){
		bSelectAllYear = select;
	}
	public boolean GetSelectAllPub(){
		return bSelectAllPub;
	}
	public boolean GetSelectAllYear(){
		return bSelectAllYear;
	}
	
	@Override
	public int getCount() {
		return arrItem.size();
	}

	@Override
	public DialogSearchParamItem getItem(int position) {
		return arrItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		// convertView is never reused; each call inflates a new view for the row's type and fills
		// only the holder fields for that type.
		ViewHolder holder = new ViewHolder();
		
		
		switch(arrItem.get(position).getType()){
		case Section:  
			convertView = inflater.inflate(R.layout.item_section_search_dialog_param, null);
			holder.txt_title_section = (TextView) convertView.findViewById(R.id.txt_title_section);
			holder.txt_title_section.setText(arrItem.get(position).getTitle());
			
			holder.btn_select_all = (ImageButton) convertView.findViewById(R.id.imbtn_select_all);
			// The section type is stored as the button's tag so the single shared onClick listener
			// can tell which header was pressed.
			holder.btn_select_all.setTag(arrItem.get(position).getSecType());
			holder.btn_select_all.setOnClickListener(onClick);
			if ((TypeSection)holder.btn_select_all.getTag() == TypeSection.Cat) {
				Debug.log("FragmentAdapter", "Section: " + bSelectAllPub );
				if (!bSelectAllPub) {
					holder.btn_select_all.setImageResource(R.drawable.ic_select_all);
				}else {
					holder.btn_select_all.setImageResource(R.drawable.ic_select_not);
				}
			} else {
				if (!bSelectAllYear) {
					holder.btn_select_all.setImageResource(R.drawable.ic_select_all);
				}else{
					holder.btn_select_all.setImageResource(R.drawable.ic_select_not);
				}
			}
			break;
		case Cat: 
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
			holder.txt_title_item = (TextView) convertView.findViewById(android.R.id.text1);
			holder.txt_title_item.setText(arrItem.get(position).getCat().getTitle_s());
			break;
		case Year: 
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, null);
			holder.txt_title_item = (TextView) convertView.findViewById(android.R.id.text1);
			holder.txt_title_item.setText(arrItem.get(position).getYear().getYear());
			break;
		
		}
		this.notifyDataSetChanged();
		return convertView;
	}
	/**
	 * The flag is flipped before the fragment callback, but the fragment's selectAll sets the flag
	 * again from the checked count, so its value after the callback is what the icon shows.
	 */
	View.OnClickListener onClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Debug.log("FragmentAdapter","onClick: " +bSelectAllPub);
			
			switch((TypeSection) v.getTag()){
			case Cat:
				bSelectAllPub = bSelectAllPub ? false:true;
				Debug.log("FragmentAdapter","btn Click: " +bSelectAllPub);
				dialogInterface.setAllCheckedCat();
				break;
				
			case Year:
				bSelectAllYear = bSelectAllYear ? false:true;
				dialogInterface.setAllCheckedYear();
				break;
				
			}
			
			DialogSearchParamAdapter.this.notifyDataSetChanged();
		}
		
	};
	/**
	 * Holds the views of one row; a header uses txt_title_section and btn_select_all, while a Cat
	 * or Year row uses only txt_title_item.
	 */
	public static class ViewHolder {
		 TextView txt_title_section;
		 TextView txt_title_item;
		 ImageButton btn_select_all;
		
	}
}
