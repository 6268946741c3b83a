/*
 * Orders by first-publish value, larger first. Ties return 0, and because Collections.sort is
 * stable, tied items keep their input order.
 */
package com.ericsson.sort;

import com.ericsson.model.orm.Publications;

import java.util.Comparator;

class SortByDate implements Comparator<Publications>
{

	// newest first
	@Override
	public int compare(Publications lhs, Publications rhs)
	{
		return (lhs.getFirst_publish() > rhs.getFirst_publish()) ? -1 : (lhs.getFirst_publish() == rhs.getFirst_publish()) ? 0 : 1;
	}

}
