/*
 * Orders by the category string from getCat, in case-sensitive String order, for the Type key.
 */
package com.ericsson.sort;

import com.ericsson.model.orm.Publications;

import java.util.Comparator;

class SortByType implements Comparator<Publications>
{
	@Override
	public int compare(Publications lhs, Publications rhs)
	{
		return lhs.getCat().compareTo(rhs.getCat());
	}

}
