/*
 * Orders by title in case-sensitive String order, so uppercase letters sort before lowercase.
 */
package com.ericsson.sort;

import com.ericsson.model.orm.Publications;

import java.util.Comparator;

class SortByTitle implements Comparator<Publications>
{

	@Override
	public int compare(Publications lhs, Publications rhs)
	{
		return lhs.getTitle().compareTo(rhs.getTitle());
	}

}
