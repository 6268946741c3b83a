/*
 * Sorts publications in place by title or first-publish time for issue lists and remembers the
 * last key used. LastSortType sorts again with that stored key. It has its own SortType enum,
 * which has no Type key, so only title and date orderings exist here.
 */
package com.ericsson.sort;

import com.ericsson.model.orm.Publications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortIssuePublication
{
	/**
	 * Defaults to Date, so the first LastSortType sort is newest first.
	 */
	private SortType lastSort = SortType.Date;

	public SortType getLastSort()
	{
		return lastSort;
	}

	public void setLastSort(SortType lastSort)
	{
		this.lastSort = lastSort;
	}

	public ArrayList<Publications> SortBy(ArrayList<Publications> publications, SortType sortType)
	{
		switch (sortType)
		{
			case Title:
				Collections.sort(publications, new SortByTitle());
				lastSort = SortType.Title;
				break;
			case Date:
				Collections.sort(publications, new SortByDate());
				lastSort = SortType.Date;
				break;
			case LastSortType:
				// Re-applies the stored key, which every branch above sets to Title or Date. The
				// return value is ignored because sorting mutates the list in place.
				SortBy(publications, lastSort);
				break;
			default:
				break;
		}

		return publications;
	}

	public List<Publications> SortBy(List<Publications> publications, SortType sortType)
	{
		switch (sortType)
		{
			case Title:
				Collections.sort(publications, new SortByTitle());
				lastSort = SortType.Title;
				break;
			case Date:
				Collections.sort(publications, new SortByDate());
				lastSort = SortType.Date;
				break;
			case LastSortType:
				SortBy(publications, lastSort);
				break;
			default:
				break;
		}

		return publications;
	}

	/**
	 * Separate from Sort.SortType, so values of the two enums cannot be swapped.
	 */
	public enum SortType
	{
		Title, Date, LastSortType
	}
}
