/*
 * Builds the bookshelf list. update() queries issues, white papers and research papers through
 * HelperFactory and flattens them into dataforbookshelf. That list is a sequence of section-title
 * rows and shelf rows of at most four Books each. getView turns each section row into a title view
 * and each shelf row into a four-column GridView backed by BookShelfGridAdapter, and every grid
 * shares the ReviewShow listener. That listener reads the Book stored in the tapped cell's image
 * tag and starts the matching activity. The notify_update receiver reruns update() and notifies
 * observers, so every row is rebuilt when it fires.
 */
package com.ericsson.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ericsson.ArchiveInfo;
import com.ericsson.IssueArchive;
import com.ericsson.R;
import com.ericsson.ReviewInfo;
import com.ericsson.debug.Debug;
import com.ericsson.model.objects.Book;
import com.ericsson.model.objects.Item_bookshelf;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Issue;
import com.ericsson.model.orm.Publications;
import com.ericsson.reader.MainReaderActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookShelfAdapter extends BaseAdapter {
	/**
	 * Rows in display order. Each update() call replaces the list wholesale, and getCount reports
	 * its size.
	 */
	ArrayList<Item_bookshelf> dataforbookshelf;

	/**
	 * Host activity, used for inflating, resources, display size and starting activities.
	 */
	private Activity cnt;

	/**
	 * Rows are built at once, so getCount can be answered as soon as the adapter exists.
	 */
	public BookShelfAdapter(Activity c) {
		this.cnt = c;
		update();
	}

	@Override
	public int getCount() {

		return dataforbookshelf.size();
	}

	/**
	 * Rows are not exposed through getItem; clicks are resolved from the cell's image tag instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Listener which is calling once click on Gridview items
	 */
	AdapterView.OnItemClickListener ReviewShow = new AdapterView.OnItemClickListener() {
		// Relies on BookShelfGridAdapter having tagged imageView1 with the cell's Book. Issues
		// open the review screen and publications open the reader. Archive cells open the issue
		// archive, or the white or research paper archive, according to their archive type.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageView img_view = (ImageView) view.findViewById(R.id.imageView1);
			Book book = (Book) img_view.getTag();
			if (book.getType() == Book.Type.Issue) {
				Debug.log("click", ((Book) img_view.getTag()).getTitle());
				show_review((Book) img_view.getTag());
			}

			if (book.getType() == Book.Type.Publication) {
				show_reader((Book) img_view.getTag());
			}
			if (book.getType() == Book.Type.Archive) {
				if (book.getArchiveType() == Book.ArchiveType.Issue) {
					show_Issue_Archive();
				}
				if (book.getArchiveType() == Book.ArchiveType.Researchpapers) {
					show_archive(Book.ArchiveType.Researchpapers);
				}
				if (book.getArchiveType() == Book.ArchiveType.Whitepapers) {
					show_archive(Book.ArchiveType.Whitepapers);
				}
			}
		}
	};
	public final BroadcastReceiver notify_update = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the rows from the database before the redraw, so the redraw sees fresh
			// data.
			update();
			notifyDataSetChanged();

		}
	};

	/**
	 * Per-row references. getView creates a new one on each call and never stores it on the view,
	 * so nothing is reused through it.
	 */
	public static class ViewHolder {
		View view;
		LinearLayout shelf;
		GridView gridInBookShelfCol;
		BookShelfGridAdapter bookInShelfRow;

	}

	/**
	 * Always inflates a new row and ignores convertView, so a row never carries another row's
	 * shelf or title.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		holder = new ViewHolder();
		LayoutInflater inflater = (LayoutInflater) cnt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		holder.view = inflater.inflate(R.layout.bookshelf_listshelf_item, null);
		holder.shelf = (LinearLayout) holder.view
				.findViewById(R.id.listShelfItem);

		// Only rows typed section get a title. update() never sets a type on shelf rows, so they
		// take the else branch.
		if (dataforbookshelf.get(position).getType() == Item_bookshelf.Type.section) {
			View view = inflater.inflate(R.layout.section_bookshelf,
					holder.shelf, false);
			TextView txt = (TextView) view.findViewById(R.id.txt_sectionTitle);
			txt.setText(dataforbookshelf.get(position).getTitle());
			view.setOnClickListener(null);

			// The 8 is scaled by getDP; at density 2.0 that gives 16 px on the left, right and
			// bottom.
			view.setPadding(getDP(8), 0, getDP(8), getDP(8));
			holder.shelf.addView(view);
		} else {
			// Each shelf gets its own grid adapter over that row's Books, with the cell image
			// height taken from heightPreview().
			holder.bookInShelfRow = new BookShelfGridAdapter(cnt,
					dataforbookshelf.get(position).getBook(), heightPreview());
			holder.shelf.setBackgroundResource(R.drawable.bookshelf_background);
			// The row height is the preview height plus the bottom padding of
			// bookshelf_background.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, paddingShelf());
			holder.shelf.setLayoutParams(lp);
			holder.gridInBookShelfCol = new GridView(cnt);
			// Four columns match the at most four Books that update() puts in each shelf row.
			holder.gridInBookShelfCol.setNumColumns(4);
			holder.gridInBookShelfCol.setAdapter(holder.bookInShelfRow);
			holder.gridInBookShelfCol.setOnItemClickListener(ReviewShow);
			holder.shelf.addView(holder.gridInBookShelfCol);
		}

		return holder.view;
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds; at density
	 * 1.5, 10 becomes 15.
	 */
	public int getDip(int px) {
		float scale = cnt.getResources().getDisplayMetrics().density;
		return (int) ((px * scale) + 0.5f);

	}

	/**
	 * Shelf row height is the screen width, less the background drawable's left and right padding
	 * and 64 px, divided by 3, plus that drawable's bottom padding. Take a 1080 px screen with
	 * padding 20 left, 20 right and 30 bottom: (1080 - 40 - 64) / 3 = 325.33, truncated to 325,
	 * giving 355.
	 */
	private int paddingShelf() {
		int result;
		Rect r = new Rect();
		Drawable d = cnt.getResources().getDrawable(
				R.drawable.bookshelf_background);

		d.getPadding(r);
		Display display = cnt.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float res = (size.x - (r.left + r.right) - 64f)
				/ 3f;
		result = r.bottom + (int) res;

		return result;
	}

	/**
	 * Same width-based figure as paddingShelf() but without the bottom padding; with the numbers
	 * there it yields 325 px, used as each cell image's height.
	 */
	private int heightPreview() {
		int result;
		Rect r = new Rect();
		Drawable d = cnt.getResources().getDrawable(
				R.drawable.bookshelf_background);

		d.getPadding(r);
		Display display = cnt.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float res = (size.x - (r.left + r.right) - 64f)
				/ 3f;
		result = (int) res;

		return result;
	}

	public void show_review(Book book_selected) {
		Intent i = new Intent(cnt, ReviewInfo.class);
		// ReviewInfo receives the issue's id under issue_id.
		i.putExtra("issue_id", book_selected.getId());
		cnt.startActivity(i);

	}

	public void show_Issue_Archive() {

		Intent i = new Intent(cnt, IssueArchive.class);
		cnt.startActivity(i);

	}

	public void show_archive(Book.ArchiveType item) {

		Intent i = new Intent(cnt, ArchiveInfo.class);
		// The enum goes in as a Serializable extra under type.
		i.putExtra("type", item);
		cnt.startActivity(i);

	}

	public void show_reader(Book pub) {
		// Sets up HelperFactory for this activity before the reader starts, as update() does
		// before querying.
		HelperFactory.SetHelper(cnt);
		Intent i_reader = new Intent(cnt, MainReaderActivity.class);
		i_reader.putExtra("pubId", pub.getId());
		cnt.startActivity(i_reader);
	}

	/**
	 * Unlike getDip this truncates without rounding: 8 at density 1.33 gives 10 (10.64 cut down).
	 */
	private int getDP(int maxValue_px) {
		Resources resources = cnt.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = maxValue_px * (metrics.density);
		int finalDPi = (int) (dp);
		return finalDPi;
	}

	/**
	 * Rebuilds dataforbookshelf from scratch in a fixed order: Ericsson Review, then White papers,
	 * then Research papers. Each section is a title row followed by a row with its first up to
	 * four Books. When a section has more than four, a second row holds Books 4 to 6, plus one
	 * Archive Book with the rest if any remain. A failed query is printed and leaves that section
	 * without Books, yet its title and first row are still added.
	 */
	private void update() {

		dataforbookshelf = new ArrayList<Item_bookshelf>();
		Item_bookshelf tmp;
		// Ericsson Review issues
		tmp = new Item_bookshelf();
		tmp.setType(Item_bookshelf.Type.section);
		tmp.setTitle("Ericsson Review");
		dataforbookshelf.add(tmp);

		ArrayList<Book> tmp_book_array = new ArrayList<Book>();

		// Has to run before the GetHelper() calls here and in the later sections.
		HelperFactory.SetHelper(cnt);
		List<Issue> fromOrm = new ArrayList<Issue>();
		try {
			fromOrm.addAll(HelperFactory.GetHelper().getIssueDao()
					.getAllIssue());

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Each issue becomes an Issue Book whose children are its publications, copied field by
		// field; the children get no setType call.
		Iterator<Issue> iss = fromOrm.iterator();
		while (iss.hasNext()) {
			Issue currentIss = iss.next();
			Book newBook = new Book();
			newBook.setId(currentIss.getId());
			newBook.setType(Book.Type.Issue);
		
			newBook.setTitle(currentIss.getTitle());

			Iterator<Publications> pub = currentIss.getPublications().iterator();
			ArrayList<Book> childBooks = new ArrayList<Book>();
			while (pub.hasNext()) {
				Publications currentpub = pub.next();
				Book childsBook = new Book();
				childsBook.setId(currentpub.getId());
				childsBook.setTitle(currentpub.getTitle());
				childsBook.setFirst_publish(currentpub.getFirst_publish());
				childsBook.setImage(currentpub.getImage());
				Debug.log(">>>>>>>>>>>>", currentpub.getTitle());
				childBooks.add(childsBook);
				Debug.log(">>>>>>>>>>>>", childBooks.size() + "");
			}
			newBook.setChilds(childBooks);
			tmp_book_array.add(newBook);
		}

		// The first row always goes in: with 2 issues it holds both, with 0 it is an empty shelf.
		int countFirstSection = Math.min(4, tmp_book_array.size());
		tmp = new Item_bookshelf();
		tmp.setBook(tmp_book_array.subList(0, countFirstSection));
		dataforbookshelf.add(tmp);

		// With 10 issues this row gets issues 4, 5 and 6, and the archive gathers issues 7 to 9.
		// With 7 issues the row has three issues and no archive; with 5 it has just one issue.
		if (tmp_book_array.size() > 4) {
			countFirstSection = Math.min(7, tmp_book_array.size());
			tmp = new Item_bookshelf();
			List<Book> book = new ArrayList<Book>();
			book.addAll(tmp_book_array.subList(4, countFirstSection));

			if (tmp_book_array.size() > countFirstSection) {

				Book bk = new Book();
				
				// The archive holds the publications of these trailing issues, not the issues
				// themselves.
				ArrayList<Book> temp = new ArrayList<Book>(
						tmp_book_array.subList(countFirstSection,
								tmp_book_array.size()));
				
				Iterator<Book> i = temp.iterator();
				ArrayList<Book> archivePublications = new ArrayList<Book>();
				while (i.hasNext()) {

					Book currentBook = i.next();
					archivePublications.addAll(currentBook.getChilds());
				}
				
				bk.setChilds(archivePublications);
				
				// Typed Archive with archive type Issue, so the grid draws the review archive
				// picture and a tap opens IssueArchive.
				bk.setType(Book.Type.Archive);
				bk.setArchiveType(Book.ArchiveType.Issue);

				book.add(bk);
			}

			tmp.setBook(book);

			dataforbookshelf.add(tmp);

		}

		// White papers
		ArrayList<Book> tmp_book_array1 = new ArrayList<Book>();

		List<Publications> fromOrmPapers = new ArrayList<Publications>();
		try {
			// The category id comes from the white_papers_id integer resource.
			fromOrmPapers.addAll(HelperFactory.GetHelper()
					.getPublicationsDAO()
					.getPublicationsForId(cnt.getResources().getInteger(R.integer.white_papers_id)));

		} catch (SQLException e) {
			e.printStackTrace();
		}

		tmp = new Item_bookshelf();
		tmp.setType(Item_bookshelf.Type.section);
		tmp.setTitle("White papers");
		dataforbookshelf.add(tmp);

		Iterator<Publications> iterator = fromOrmPapers.iterator();
		while (iterator.hasNext()) {
			Publications currentPub = iterator.next();
			Book newBook = new Book();
			newBook.setId(currentPub.getId());
			// Typed Publication, so a tap opens the reader with this id.
			newBook.setType(Book.Type.Publication);
			newBook.setTitle(currentPub.getTitle());
			newBook.setFirst_publish(currentPub.getFirst_publish());
			newBook.setImage(currentPub.getImage());
			tmp_book_array1.add(newBook);
		}



		// Same split as the issues: four in the first row, then three plus an archive.
		int countSecondSection = Math.min(4, tmp_book_array1.size());
		tmp = new Item_bookshelf();
		tmp.setBook(tmp_book_array1.subList(0, countSecondSection));
		dataforbookshelf.add(tmp);

		if (tmp_book_array1.size() > 4) {
			countSecondSection = Math.min(7, tmp_book_array1.size());
			tmp = new Item_bookshelf();
			List<Book> book = new ArrayList<Book>();
			book.addAll(tmp_book_array1.subList(4, countSecondSection));

			if (tmp_book_array1.size() > countSecondSection) {

				Book bk = new Book();

				ArrayList<Book> temp = new ArrayList<Book>(
						tmp_book_array1.subList(countSecondSection,
								tmp_book_array1.size()));

				// Unlike the issue archive, the children here are the remaining papers themselves.
				bk.setChilds(temp);
				bk.setType(Book.Type.Archive);
				bk.setArchiveType(Book.ArchiveType.Whitepapers);
				book.add(bk);

			
			}
			tmp.setBook(book);

			dataforbookshelf.add(tmp);

		}

		// Research papers
		ArrayList<Book> tmp_book_array2 = new ArrayList<Book>();

		ArrayList<Publications> fromOrmResearchPapers = new ArrayList<Publications>();
		try {
			fromOrmResearchPapers.addAll(HelperFactory.GetHelper()
					.getPublicationsDAO()
					.getPublicationsForId(cnt.getResources().getInteger(R.integer.research_papers_id)));

		} catch (SQLException e) {
			e.printStackTrace();
		}

		tmp = new Item_bookshelf();
		tmp.setType(Item_bookshelf.Type.section);
		tmp.setTitle("Research papers");
		dataforbookshelf.add(tmp);

		Iterator<Publications> iterator1 = fromOrmResearchPapers.iterator();
		while (iterator1.hasNext()) {
			Publications currentPub = iterator1.next();
			Book newBook = new Book();
			newBook.setId(currentPub.getId());
			newBook.setType(Book.Type.Publication);
			newBook.setTitle(currentPub.getTitle());
			newBook.setFirst_publish(currentPub.getFirst_publish());
			newBook.setImage(currentPub.getImage());
			tmp_book_array2.add(newBook);
		}



		int countForthSection = Math.min(4, tmp_book_array2.size());
		tmp = new Item_bookshelf();
		tmp.setBook(tmp_book_array2.subList(0, countForthSection));
		dataforbookshelf.add(tmp);

		// Same split as the white papers; this archive is typed Researchpapers, so a tap opens
		// ArchiveInfo with that type.
		if (tmp_book_array2.size() > 4) {
			countForthSection = Math.min(7, tmp_book_array2.size());
			tmp = new Item_bookshelf();
			List<Book> book = new ArrayList<Book>();
			book.addAll(tmp_book_array2.subList(4, countForthSection));

			if (tmp_book_array2.size() > countForthSection) {

				Book bk = new Book();

				ArrayList<Book> temp = new ArrayList<Book>(
						tmp_book_array2.subList(countForthSection,
								tmp_book_array2.size()));

				bk.setChilds(temp);
				bk.setType(Book.Type.Archive);
				bk.setArchiveType(Book.ArchiveType.Researchpapers);
				book.add(bk);

			
			}

			tmp.setBook(book);

			dataforbookshelf.add(tmp);

		}

	}
}
