/*
 * Supplies the cells of one shelf row. Each cell is an image set to the height given at
 * construction, showing an issue or publication preview or a fixed archive picture. Each Issue,
 * Archive or Publication Book is also set as the image's tag, which BookShelfAdapter's click
 * listener reads back to decide what to open.
 */
package com.ericsson.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ericsson.R;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.server_com.StaticMethodsCommunication;

import java.util.List;

public class BookShelfGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Book> bookArray;
	private int height;

	/**
	 * Sets up HelperFactory for this context; the Book list is kept as passed in.
	 */
	public BookShelfGridAdapter(Context c, List<Book> book_array, int h) {
		HelperFactory.SetHelper(c);
		height = h;
		mContext = c;
		bookArray = book_array;
	}

	@Override
	public int getCount() {
		return bookArray.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View grid = null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled convertView is bound again, so it shows this position's image and Book tag.
		grid = convertView;
		if (grid == null) {
			grid = inflater.inflate(R.layout.item_book_listshelf, null);
		}
		ImageView img_book = (ImageView) grid.findViewById(R.id.imageView1);
		
		// The height is reapplied on each bind, so recycled cells take this row's size.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		img_book.setLayoutParams(lp);
		// Previews are fetched by id, with issue ids and publication ids going to separate
		// lookups.
		if (bookArray.get(position).getType() == Book.Type.Issue){
			int id = bookArray.get(position).getId();
			img_book.setImageBitmap(StaticMethodsCommunication.getPathForPreviewIssue(mContext, id));
			img_book.setTag(bookArray.get(position));
		
		}
		// The archive picture depends only on the archive type; the archive's children are not
		// shown here.
		if (bookArray.get(position).getType() == Book.Type.Archive){
			
			
			if(bookArray.get(position).getArchiveType() == Book.ArchiveType.Issue){
				img_book.setImageDrawable(mContext.getResources().getDrawable(R.drawable.archive_ericsson_review));
			}
			if(bookArray.get(position).getArchiveType() == Book.ArchiveType.Researchpapers){
				img_book.setImageDrawable(mContext.getResources().getDrawable(R.drawable.archive_research_papers));
			}
			if(bookArray.get(position).getArchiveType() == Book.ArchiveType.Whitepapers){
				img_book.setImageDrawable(mContext.getResources().getDrawable(R.drawable.archive_white_papers));
			}
			img_book.setTag(bookArray.get(position));
			
		}
		if (bookArray.get(position).getType() == Book.Type.Publication){
			int id = bookArray.get(position).getId();
			img_book.setImageBitmap(StaticMethodsCommunication.getPathForPreviewPublication(mContext, id));
			img_book.setTag(bookArray.get(position));
		}


		return grid;

	}

}
