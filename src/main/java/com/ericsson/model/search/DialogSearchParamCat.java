/*
 * Shows either publications (Cat) or years in a multiple-choice list and reports the checked ones
 * to the hosting activity. setArray must run before onCreate, because the adapter is built there
 * from arrObjects. The view then checks the rows found in the given SearchParam. After each
 * change, splitString builds a summary string and sends it to the activity through
 * setChoiceStringCat or setChoiceStringYear. The OK button or a cancel calls result(), which
 * passes the checked Cat ids or Year strings through DialogSearchParam. The activity must
 * implement that interface.
 */
package com.ericsson.model.search;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.orm.Cat;
import com.ericsson.model.orm.Year;

import java.util.ArrayList;
import java.util.List;

public class DialogSearchParamCat extends DialogFragment implements View.OnClickListener {

	public enum Type {
		Cat, Year
	}

	private List<Object> arrObjects;
	private ListView list;
	private DialogSearchParamTabAdapter adapter;
	private DialogSearchParam dialogInterface;
	/**
	 * True means the next press of the select-all button checks every row, and the button then
	 * shows ic_select_all; false means the next press unchecks them all and it shows
	 * ic_select_not.
	 */
	private boolean selectAll = false;
	private Type type;
	private SearchParam param;

	private ImageButton ibSearchTypeSelector = null;

	/**
	 * arr must hold Cat objects when type is Cat and Year objects when type is Year, since rows
	 * are cast by type. param must be non-null because setCurrentParam reads it.
	 */
	public void setArray(List<Object> arr, Type type, SearchParam param) {
		this.arrObjects = arr;
		this.type = type;
		this.param = param;
	}

	public interface DialogSearchParam {
		public void resultFromDialogSearchParamCat(List<Integer> id_cat);

		public void resultFromDialogSearchParamYear(List<String> years);

		public void setChoiceStringCat(String string);

		public void setChoiceStringYear(String string);
	}

	/**
	 * A cancel, such as back or a touch outside, reports the current selection just as OK does.
	 */
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		result();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is cast to DialogSearchParam, so a host that does not implement it throws
		// ClassCastException here.
		adapter = new DialogSearchParamTabAdapter(getActivity(), arrObjects);
		dialogInterface = (DialogSearchParam) getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(arrObjects == null && getDialog() != null && isAdded())
			;
			
		
		// getDialog is null when the fragment is embedded rather than shown as a dialog, so the
		// title feature is only requested when a dialog exists.
		if(getDialog() != null)
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View v = inflater.inflate(
				R.layout.search_dialog_fragment_param_cat, null);
		v.findViewById(R.id.btn_filter_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cat_select_all).setOnClickListener(this);
		ibSearchTypeSelector = (ImageButton) v.findViewById(R.id.btn_cat_select_all);

		Debug.log("Change the icon", "select all: " + selectAll);
		if (selectAll == false) {
			
			ibSearchTypeSelector.setImageResource(R.drawable.ic_select_not);
		} else {
			ibSearchTypeSelector.setImageResource(R.drawable.ic_select_all);

		}
		if (type != null)
			switch (type) {
			case Cat:
				((TextView) v.findViewById(R.id.txt_Title))
						.setText(getString(R.string.search_fragment_publication));
				break;
			case Year:
				((TextView) v.findViewById(R.id.txt_Title))
						.setText(getString(R.string.search_fragment_year));
				break;
			default:
				break;

			}
		list = (ListView) v.findViewById(R.id.listView_cat);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);
		// The adapter must be set first so getCount sees the rows. The preselection must come
		// before splitString so the first summary matches it.
		setCurrentParam();
		splitString();

		

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Debug.log("Change the icon", "setOnItemClickListener");
				

				// With 4 rows, a click that leaves all 4 checked sets selectAll false, so the next
				// button press unchecks them all; any smaller count sets it true.
				if (getCheckedCount() == adapter.getCount()) {
					Debug.log("Change the icon", "setOnItemClickListener");
					ibSearchTypeSelector
							.setImageResource(R.drawable.ic_select_not);
					selectAll = false;
				} else {
					ibSearchTypeSelector
							.setImageResource(R.drawable.ic_select_all);
					selectAll = true;
				}
				splitString();

			}
		});

		return v;
	}

	/**
	 * The checked values are reported first, then the summary string, and only then is the dialog
	 * cancelled.
	 */
	private void result() {
		if (type != null)
			switch (type) {
			case Cat:
				dialogInterface.resultFromDialogSearchParamCat(getResultCat());
				break;
			case Year:
				dialogInterface.resultFromDialogSearchParamYear(getResultYear());
				break;
			default:
				break;
			}
		splitString();
		if(getDialog() != null)
			getDialog().cancel();
	}

	/**
	 * Walks adapter positions and keeps those marked true in the checked array; a null array
	 * yields an empty list. Every item is cast to Cat, so type must be Cat.
	 */
	private List<Integer> getResultCat() {
		SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Integer> id_cat = new ArrayList();
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (checkedPositions != null && checkedPositions.get(iter)) {
				id_cat.add(((Cat) adapter.getItem(iter)).getId());
				Debug.log("Dialod", "getCat");
			}
		}
		Debug.log("Dialod", "getCat");
		return id_cat;
	}

	private List<String> getResultYear() {
		SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<String> year = new ArrayList();
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (checkedPositions != null && checkedPositions.get(iter)) {
				year.add(((Year) adapter.getItem(iter)).getYear());
				Debug.log("Dialog", "getYear");
			}
		}
		Debug.log("Dialod", "getYear");
		return year;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_filter_ok:
			result();
			break;

		case R.id.btn_cat_select_all:
			selectAll(v);
		default:
			break;
		}
	}

	/**
	 * If every row is checked the flag becomes false, and if none is checked it becomes true; a
	 * partial selection keeps the current flag. All rows are set to it, and then the flag flips.
	 * Example: 5 rows, 2 checked, flag true: all 5 are checked, the flag becomes false and the
	 * icon ic_select_not. An empty list passes both tests, ends with the flag true, and flips it
	 * to false.
	 */
	private void selectAll(View v) {

		
		int count = adapter.getCount();

		Debug.log("Change the icon", "select all: " + selectAll);
		if (getCheckedCount() == count) {
			selectAll = false;
			Debug.log("Change the icon", "select all(==count): " + selectAll);
		}
		if (getCheckedCount() == 0) {
			selectAll = true;
			Debug.log("Change the icon", "select all(==0): " + selectAll);
		}

		for (int iter = 0; iter < count; iter++) {
			list.setItemChecked(iter, selectAll);
		}
		selectAll = selectAll ? false : true;
		splitString();

		Debug.log("Change the icon", "select all: " + selectAll);
		if (selectAll == false) {
			
			ibSearchTypeSelector.setImageResource(R.drawable.ic_select_not);
		} else {
			ibSearchTypeSelector.setImageResource(R.drawable.ic_select_all);

		}

	}

	/**
	 * Only positions below adapter.getCount are counted, so stale entries in the checked array
	 * beyond the list are ignored.
	 */
	private int getCheckedCount() {
		int count = 0;
		SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (checkedPositions != null && checkedPositions.get(iter)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * When every row is checked, the result is the localized "all" text; because 0 equals 0, an
	 * empty list also gets it. Otherwise the checked titles or years are joined with commas and
	 * the trailing comma is removed. Example: Cat titles A and B checked out of 3 give "A,B", and
	 * no checks give an empty string.
	 */
	private void splitString() {
		StringBuilder strBuild = new StringBuilder();
		SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
		int count = adapter.getCount();
		Debug.log("DialogSearchParamCat", "creating string: list size: "
				+ count + "; checked count: " + getCheckedCount());
		if (getCheckedCount() == count) {
			if (type != null)
				switch (type) {
				case Cat:
					strBuild.append(getString(R.string.search_fragment_field_selected_all_publications));
					break;
				case Year:
					strBuild.append(getString(R.string.search_fragment_field_selected_all_years));
					break;
				default:
					break;
				}
		} else {
			for (int iter = 0; iter < count; iter++) {
				if (checkedPositions != null && checkedPositions.get(iter)) {
					if (type != null)
						switch (type) {
						case Cat:
							strBuild.append(((Cat) adapter.getItem(iter))
									.getTitle_s());
							strBuild.append(",");
							break;
						case Year:
							strBuild.append(((Year) adapter.getItem(iter))
									.getYear());
							strBuild.append(",");
							break;
						default:
							break;
						}
				}
			}
			if (strBuild.length() > 0)
				strBuild.deleteCharAt(strBuild.length() - 1);
		}
		if (type != null)
			switch (type) {
			case Cat:
				dialogInterface.setChoiceStringCat(strBuild.toString());
				break;
			case Year:
				dialogInterface.setChoiceStringYear(strBuild.toString());
				break;

			default:
				break;
			}
	}

	/**
	 * Does nothing when type is null; otherwise every row is set checked or unchecked, so earlier
	 * checks are overwritten.
	 */
	public void setCurrentParam() {

		if (type != null)
			switch (type) {
			case Cat:
				setCurrentParamCat();
				break;
			case Year:
				setCurrentParamYear();
				break;
			default:
				break;
			}

	}

	private void setCurrentParamCat() {
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			// contains matches by equals, so each Cat id is compared with the boxed values in
			// param.getId().
			if (param.getId().contains(((Cat) adapter.getItem(iter)).getId())) {
				list.setItemChecked(iter, true);

			} else {
				list.setItemChecked(iter, false);
			}
		}

	}

	private void setCurrentParamYear() {

		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (param.getYears().contains(
					((Year) adapter.getItem(iter)).getYear())) {
				list.setItemChecked(iter, true);
			} else {
				list.setItemChecked(iter, false);
			}
		}

	}
}
