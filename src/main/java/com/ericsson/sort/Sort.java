/*
 * Sorts a list of Publications in place by title, category or first-publish time and remembers the
 * last key it applied. A later call with LastSortType sorts again by that remembered key. The
 * ArrayList and List overloads behave the same and return the list they were given.
 */
package com.ericsson.sort;

import com.ericsson.model.orm.Publications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sort
{
	/**
	 * Starts as Date, so LastSortType sorts newest first before any other sort has run.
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
			case Type:
				Collections.sort(publications, new SortByType());
				lastSort = SortType.Type;

				break;

			case Date:
				Collections.sort(publications, new SortByDate());
				lastSort = SortType.Date;

				break;
			case LastSortType:
				// Reuses the stored key. The recursive call's return value can be dropped because
				// the list is sorted in place.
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
			case Type:
				Collections.sort(publications, new SortByType());
				lastSort = SortType.Type;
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

	public enum SortType
	{
		Title, Type, Date, LastSortType
	}
}
