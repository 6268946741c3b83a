/*
 * Shows publications and years together in one multiple-choice list from DialogSearchParamAdapter.
 * At creation it checks every row, headers included. onStart and each row click recompute the
 * adapter's select-all flags by comparing checked counts per row type with the Cat and Year sizes.
 * The header buttons call back through DialogSearchParamInterface into selectAll, which checks or
 * unchecks every row of one type. On OK or dismiss, the checked Cat ids and Year strings go into a
 * SearchParam, which is passed to the activity through DialogSearchParam.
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
import android.widget.ListView;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.model.search.DialogSearchParamItem.Type;

import java.util.ArrayList;
import java.util.List;

public class DialogSearchParamFragment extends DialogFragment implements
		View.OnClickListener, DialogSearchParamInterface {

	public interface DialogSearchParam {
		public void resultFromDialogSearchParam(SearchParam param);
	}

	private ListView list;
	private DialogSearchParamAdapter adapter;
	private DialogSearchParam dialogInterface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity must implement DialogSearchParam or this cast throws ClassCastException.
		dialogInterface = (DialogSearchParam) getActivity();
		Debug.log("Fragment", "OnCreateView");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.search_dialog_fragment_param_mobile,
				null);
		v.findViewById(R.id.button1).setOnClickListener(this);
		list = (ListView) v.findViewById(R.id.listView1);
		// Passing this lets the adapter's header buttons call setAllCheckedCat and
		// setAllCheckedYear on this fragment.
		adapter = new DialogSearchParamAdapter(this);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(adapter);
		// Headers are checked too, but the per-type counts and the result building both skip
		// Section rows, so this has no effect on them.
		setAllChecked();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Debug.log("Fragment: " + view.getId(),
						"ListItemCLicked, getTag:  " + view.getTag()
								+ ", real tag: " + Type.Cat);
				// Example: with 3 cats all checked the count equals getSizeOfCat, so the
				// publications flag becomes true and the header shows ic_select_not.
				if (getCheckedCount(Type.Cat) == adapter.getSizeOfCat()) {
					Debug.log("Fragment", "ItemClicked: true ");
					adapter.SetSelectAllPub(true);
				} else {
					Debug.log("Fragment", "ItemClicked: false: ");
					adapter.SetSelectAllPub(false);
				}
				if (getCheckedCount(Type.Year) == adapter.getSizeOfYear()) {
					adapter.SetSelectAllYear(true);
				} else {
					adapter.SetSelectAllYear(false);
				}
				adapter.notifyDataSetChanged();

			}
		});
		return v;
	}

	/**
	 * After setAllChecked both counts equal the sizes, so both flags start true unless rows
	 * changed before the dialog started.
	 */
	@Override
	public void onStart() {
		super.onStart();

		Debug.log("Fragment asdasd", "getCheckedCount: "
				+ getCheckedCount(Type.Cat) + " getSize: "
				+ adapter.getSizeOfCat());
		if (getCheckedCount(Type.Cat) == adapter.getSizeOfCat()) {
			Debug.log("Fragment", "SetSelectAllPub: true");
			adapter.SetSelectAllPub(true);
		} else {
			Debug.log("Fragment", "SetSelectAllPub: false");
			adapter.SetSelectAllPub(false);
		}
		if (getCheckedCount(Type.Year) == adapter.getSizeOfYear()) {
			adapter.SetSelectAllYear(true);
		} else {
			adapter.SetSelectAllYear(false);
		}
	}

	private void setAllChecked() {
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			list.setItemChecked(iter, true);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		Debug.log("Fragment", "onDismiss");
		super.onDismiss(dialog);
		vGenereteSearchResult();
	}

	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	/**
	 * Section rows fall to the default branch, so only Cat ids and Year strings reach the
	 * SearchParam.
	 */
	private void vGenereteSearchResult() {
		SearchParam result = new SearchParam();
		SparseBooleanArray checkedPositions = list.getCheckedItemPositions();
		List<Integer> id_cat = new ArrayList<Integer>();
		List<String> year = new ArrayList<String>();
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (checkedPositions.get(iter))
				switch (adapter.getItem(iter).getType()) {
				case Cat:
					id_cat.add(adapter.getItem(iter).getCat().getId());
					break;
				case Year:
					year.add(adapter.getItem(iter).getYear().getYear());
					break;
				default:
					break;

				}
		}
		result.setId(id_cat);
		result.setYears(year);
		getCheckedCount(Type.Cat);
		getCheckedCount(Type.Year);

		dialogInterface.resultFromDialogSearchParam(result);
	}

	@Override
	public void onClick(View v) {
		vGenereteSearchResult();
		getDialog().dismiss();
	}

	/**
	 * Counts only checked rows whose type equals the given type, so headers and rows of the other
	 * section are excluded.
	 */
	private int getCheckedCount(Type type) {
		int count = 0;
		SparseBooleanArray sbaGetCheckedItems = list
				.getCheckedItemPositions();
		for (int iter = 0; iter < adapter.getCount(); iter++) {
			if (sbaGetCheckedItems.get(iter)) {
				if (adapter.getItem(iter).getType() == type)
					count++;
			}
		}

		return count;
	}

	/**
	 * The flag is first set to whether every row of the type is checked, then each row of that
	 * type is set to its negation, then the flag flips. Example: 1 of 3 cats checked gives flag
	 * false, so all 3 are checked and the flag ends true; 3 of 3 gives true, so all are unchecked
	 * and the flag ends false.
	 */
	private void selectAll(Type type) {
		int count = 0;
		if (type == Type.Cat)
			count = adapter.getSizeOfCat();
		if (type == Type.Year)
			count = adapter.getSizeOfYear();
		if (getCheckedCount(type) == count) {
			if (type == Type.Cat)
				adapter.SetSelectAllPub(true);
			;
			if (type == Type.Year)
				adapter.SetSelectAllYear(true);
			;
		} else {
			if (type == Type.Cat)
				adapter.SetSelectAllPub(false);
			;
			if (type == Type.Year)
				adapter.SetSelectAllYear(false);
			;
		}
		if (type == Type.Cat) {
			for (int iter = 0; iter < adapter.getCount(); iter++) {
				if (adapter.getItem(iter).type == type)
					list.setItemChecked(iter, !adapter.GetSelectAllPub());

			}
			adapter.SetSelectAllPub(adapter.GetSelectAllPub() ? false : true);
		} else if (type == Type.Year) {
			for (int iter = 0; iter < adapter.getCount(); iter++) {
				if (adapter.getItem(iter).type == type)
					list.setItemChecked(iter, !adapter.GetSelectAllYear());
			}
			adapter.SetSelectAllYear(adapter.GetSelectAllYear() ? false : true);
		}
	}

	/**
	 * Called from the adapter's header listener when the publications select-all button is
	 * pressed.
	 */
	@Override
	public void setAllCheckedCat() {
		selectAll(Type.Cat);

	}

	@Override
	public void setAllCheckedYear() {
		selectAll(Type.Year);

	}

	
}
