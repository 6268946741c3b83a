/*
 * Loads issue and publication images saved under the save path, decorates them, and removes
 * downloaded publication data. Previews sit at <save path>/Issue/<id>/preview/<id>.jpg or
 * /Publications/<id>/preview/<id>.jpg, and pages sit at /Publications/<id>/publication/<page>.jpg.
 * When a file is absent, the loaders fall back to the no_preview drawable. The device-sized
 * loaders first read only the image bounds, get a sample factor from calculateInSampleSize, and
 * then decode again. Previews that the publications DAO reports as new get the lable_new drawable
 * painted over them, while network transfers go through HttpClientSingleton and deletion runs on
 * AsyncTask's thread pool before broadcasting notifyDataSetChanged.
 */
package com.ericsson.server_com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.delete.Delete;
import com.ericsson.model.Constants;
import com.ericsson.model.objects.Book;
import com.ericsson.model.orm.HelperFactory;
import com.ericsson.model.orm.Publications;
import com.ericsson.model.staticdata.StaticData;
import com.ericsson.subscription.HttpClientSingleton;

import java.io.File;
import java.sql.SQLException;

public class StaticMethodsCommunication
{
	private static final String TAG = "StaticMethodsCommunication";

	/* --------------------------------------------------------------------------------------------- */
	public static String getJsonFromUrl(String url)
	{
		// Delegates to the shared client instance and returns whatever string it produces for the
		// URL.
		HttpClientSingleton connection = HttpClientSingleton.getInstance();
		return connection.getJsonFromUrl(url);
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPathForPreviewIssue(Context context, int issue_id)
	{
		Bitmap preview = null;
		String path = StaticData.getSavePath() + "/Issue/" + issue_id + "/preview/" + issue_id + ".jpg";
		File previewFile = new File(path);
		if (previewFile.exists())
		{
			preview = BitmapFactory.decodeFile(path);
		}
		// A missing or undecodable file shows the placeholder.
		if (preview == null)
		{
			Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
			preview = ((BitmapDrawable) drawable).getBitmap();
		}

		try
		{
			// The helper is set from this context before GetHelper is used, as at every DAO access
			// in this class.
			HelperFactory.SetHelper(context);
			
			if (HelperFactory.GetHelper().getPublicationsDAO().isNewIssue(issue_id))
			{
				preview = addLableNew(context, preview);
			}
		}
		catch (SQLException e)
		{
			// A database failure is only printed, so the preview is returned without the new
			// label.
			e.printStackTrace();
		}

		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPathForPreviewPublication(Context context, int pub_id)
	{
		Bitmap preview = null;
		String path = StaticData.getSavePath() + "/Publications/" + pub_id + "/preview/" + pub_id + ".jpg";
		File previewFile = new File(path);
		// Unlike the issue variant, the placeholder is chosen only when the file is missing, not
		// when the decode returns null.
		if (previewFile.exists())
		{
			preview = BitmapFactory.decodeFile(path);
		}
		else
		{
			Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
			preview = ((BitmapDrawable) drawable).getBitmap();

		}

		try
		{
			HelperFactory.SetHelper(context);
			if (HelperFactory.GetHelper().getPublicationsDAO().isNew(pub_id))
			{
				preview = addLableNew(context, preview);
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	private static Bitmap addLableNew(Context context, Bitmap preview)
	{
		Drawable drawable = context.getResources().getDrawable(R.drawable.lable_new);
		Bitmap new_lable = ((BitmapDrawable) drawable).getBitmap();

		// The label is stretched to the preview's exact width and height, so drawing both at the
		// origin with identity matrices lines them up pixel for pixel.
		new_lable = Bitmap.createScaledBitmap(new_lable, preview.getWidth(), preview.getHeight(), true);
		// A fresh bitmap with the preview's config is the drawing target, because a bitmap taken
		// from resources cannot be drawn onto; the preview itself stays unchanged.
		Bitmap temp = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), preview.getConfig());
		Canvas canvas = new Canvas(temp);

		canvas.drawBitmap(preview, new Matrix(), null);
		// The order matters: the preview is drawn first and the label is painted over it.
		canvas.drawBitmap(new_lable, new Matrix(), null);

		return temp;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPublicationPage(Context context, int pub_id, int page_num)
	{
		
		Bitmap preview = null;
		String path = StaticData.getSavePath() + "/Publications/" + pub_id + "/publication/" + page_num + ".jpg";
		Debug.log("getPublicationPage", path);
		File previewFile = new File(path);
		
		try
		{
			// The page is decoded at full resolution with no sampling, so large pages cost their
			// full pixel memory.
			if (previewFile.exists())
			{
				
				preview = BitmapFactory.decodeFile(path);
				
				if(preview == null)
				{
					Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
					preview = ((BitmapDrawable) drawable).getBitmap();
				}

			}
			else
			{
				Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
				preview = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		catch (OutOfMemoryError e)
		{
			// The error is only printed and a collection requested; if the decode itself ran out
			// of memory, preview is still null and null is returned.
			e.printStackTrace();
			System.gc();
		}
		
		
		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getScalePreviewOverview(Context context, int pub_id, int page_num, int width, int height)
	{
	
		// The page is decoded at full size and then scaled to exactly width by height. The
		// placeholder of a missing page belongs to the resources and is not recycled.
		Bitmap scale = getPublicationPage(context, pub_id, page_num);
		Bitmap ret = Bitmap.createScaledBitmap(scale, width, height, true);
		if (scale != ((BitmapDrawable) context.getResources().getDrawable(R.drawable.no_preview)).getBitmap())
			scale.recycle();
		
		return  ret;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static int calculateInSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight)
	{
		// These dimensions come from a bounds-only decode done by the caller. When either side
		// exceeds the target, each ratio is rounded to the nearest integer and the smaller ratio
		// wins. Example: a 1200x2000 image with a 600x800 target gives heightRatio = round(2.5) =
		// 3 and widthRatio = round(2.0) = 2, so the result is 2 and the image decodes to 600x1000.
		// An image within both limits keeps 1.
		final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	    int heightRatio, widthRatio;
	     
	    if (height > requiredHeight || width > requiredWidth) 
	    {	
	        heightRatio = Math.round((float) height / (float) requiredHeight);
	        widthRatio = Math.round((float) width / (float) requiredWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    
	    Debug.log("calculateInSampleSize", inSampleSize+"");
	    
	    return inSampleSize;
	}
	
	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPublicationPageScaleForDevice(Context context, int pub_id, int page_num, Point size, boolean bookmark)
	{
		Bitmap preview = null;
		String path = StaticData.getSavePath() + "/Publications/" + pub_id + "/publication/" + page_num + ".jpg";
		Debug.log("getPublicationPage", path);
		File previewFile = new File(path);
		
		Debug.log("StaticMethodsCommunication", "MY_TAG_DEBUG; getPublicationPageScaleForDevice");
		
		try
		{
			if (previewFile.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass only fills outWidth and outHeight without allocating pixels; the
				// second pass, with the flag reset, returns the subsampled bitmap.
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = calculateInSampleSize(options, size.x, size.y);
				options.inJustDecodeBounds = false;
				preview = BitmapFactory.decodeFile(path, options);
				
				if(preview == null)
				{
					Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
					preview = ((BitmapDrawable) drawable).getBitmap();
				}
				
			}
			else
			{
				Drawable drawable = context.getResources().getDrawable(R.drawable.no_preview);
				preview = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
	
		// The bookmark is drawn after the decode, so the placeholder gets it too when the page is
		// missing.
		if (bookmark)
		{
			preview = setBookmarkOverviewPreview(context, preview);
		}

		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	private static Bitmap setBookmarkOverviewPreview(Context context, Bitmap page)
	{
		Drawable drawable = context.getResources().getDrawable(R.drawable.bookmark);
		Bitmap icon = ((BitmapDrawable) drawable).getBitmap();

		// As with the new label, the icon is stretched to the page size and painted over a copy of
		// the page.
		icon = Bitmap.createScaledBitmap(icon, page.getWidth(), page.getHeight(), true);
		Bitmap temp = Bitmap.createBitmap(page.getWidth(), page.getHeight(), page.getConfig());
		Canvas canvas = new Canvas(temp);

		canvas.drawBitmap(page, new Matrix(), null);
		canvas.drawBitmap(icon, new Matrix(), null);

		return temp;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPreviewIssueScaleForDevice(Context context, int issue_id, Point size, Book.Type type)
	{
		Bitmap preview = null;
		
		Debug.log("StaticMethodsCommunication", "getPreviewIssueScaleForDevice");
		
		String path = null;
		
		// The type chooses the folder, and issue_id serves as either an issue id or a publication
		// id to match.
		if (type == Book.Type.Issue)
		{
			path = StaticData.getSavePath() + "/Issue/" + issue_id + "/preview/" + issue_id + ".jpg";
		}
		if (type == Book.Type.Publication)
		{
			path = StaticData.getSavePath() + "/Publications/" + issue_id + "/preview/" + issue_id + ".jpg";
		}
		File previewFile = new File(path);

		try
		{

			// The isFile check also sends a directory at this path to the placeholder.
			if (previewFile.exists() && previewFile.isFile())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = calculateInSampleSize(options, size.x, size.y);
				options.inJustDecodeBounds = false;
				Bitmap refactorPreview = BitmapFactory.decodeFile(path, options);
				
				if(refactorPreview != null)
				{
					// Subsampling only reduces by a whole factor, so the decoded image is scaled
					// again to exactly size.x by size.y.
					preview = Bitmap.createScaledBitmap(refactorPreview, size.x, size.y, true);
				}
				else
				{
					preview = setDefaultPreview(context,size);
				}								
			}
			else
			{
				preview = setDefaultPreview(context, size);
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			System.gc();
		}

		Debug.log("StaticMethodsCommunication", "getPreviewIssueScaleForDevice: before second try!");		
		
		// In the second phase, new items get scaleBitmap plus the label, and other items get
		// scaleBitmap alone. A null preview, as left by an OutOfMemoryError, skips the label and
		// passes through scaleBitmap unchanged.
		try
		{
			HelperFactory.SetHelper(context);
			if (type == Book.Type.Issue)
			{
				if (HelperFactory.GetHelper().getPublicationsDAO().isNewIssue(issue_id))
				{
					if (preview != null)
					{
						preview = addLableNew(context, scaleBitmap(preview, size));
					}
				}
				else
				{
					preview = scaleBitmap(preview, size); 
				}
			}
			if(type == Book.Type.Publication)
			{
				if (HelperFactory.GetHelper().getPublicationsDAO().isNew(issue_id))
				{
					if (preview != null)
					{
						preview = addLableNew(context, scaleBitmap(preview, size));
					}
				}
				else
				{
					preview = scaleBitmap(preview, size);
				}
			}			
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		Debug.log("StaticMethodsCommunication", "getPreviewIssueScaleForDevice: end of method");
		
		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	private static Bitmap setDefaultPreview(Context context, Point size)
	{	
		// Decodes the no_preview resource as the fallback image for getPreviewIssueScaleForDevice.
		Bitmap preview;
		
		BitmapFactory.Options options = new BitmapFactory.Options();				
		options.inJustDecodeBounds = true;				
		BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview, options);				
		options.inSampleSize = calculateInSampleSize(options, size.x, size.y);
		options.inJustDecodeBounds = false; 
		options = null;
		
		preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview, options);								
			
		return preview;
	}
	
	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap getPreviewForIssueInfo(Context context, int issue_id, Point size, Book.Type type)
	{
		Bitmap preview = null;
		String path = null;

		if (type == Book.Type.Issue)
		{
			path = StaticData.getSavePath() + "/Issue/" + issue_id + "/preview/" + issue_id + ".jpg";
		}
		
		File previewFile = new File(path);

		try
		{
			if (previewFile.exists())
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = calculateInSampleSize(options, size.x, size.y);
				options.inJustDecodeBounds = false;
				// This is the same two-pass decode as the device-sized loaders; the result is then
				// stretched to exactly the requested size.
				Bitmap decoded = BitmapFactory.decodeFile(path, options);
				// An undecodable file leaves preview null.
				if (decoded != null)
					preview = Bitmap.createScaledBitmap(decoded, size.x, size.y, true);
			}
			else
			{
				// A missing file falls back to the no_preview resource, subsampled by the same
				// two-pass decode but not stretched to the exact size.
				BitmapFactory.Options options = new BitmapFactory.Options();				
				options.inJustDecodeBounds = true;				
				BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview, options);				
				options.inSampleSize = calculateInSampleSize(options, size.x, size.y);
				options.inJustDecodeBounds = false; 
				preview = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview, options);
				
			}
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return preview;

	}


	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap scaleBitmap(Bitmap preview, Point size)
	{
		// Enlarges only when the bitmap is smaller than the target in both dimensions. A bitmap
		// that reaches either dimension, a null bitmap or a null size is returned as is. Example:
		// 100x150 into 200x300 is scaled up, while 250x150 is kept.
		if (preview != null && size != null)
		{
			if (preview.getHeight() < size.y && preview.getWidth() < size.x)
			{
				preview = Bitmap.createScaledBitmap(preview, size.x, size.y, true);
			}
		}

		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static Bitmap resizeArchive(Context context, Book.ArchiveType type, Point point)
	{
		int id = 0;
		
		if (type == Book.ArchiveType.Issue)
		{
			id = R.drawable.archive_ericsson_review;
		}

		if (type == Book.ArchiveType.Whitepapers)
		{
			id = R.drawable.archive_white_papers;
		}

		if (type == Book.ArchiveType.Researchpapers)
		{
			id = R.drawable.archive_research_papers;
		}
		
		// The first decode supplies outWidth and outHeight to calculateInSampleSize, and the
		// second decodes with the resulting factor.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		BitmapFactory.decodeResource(context.getResources(), id, options);
		options.inSampleSize = calculateInSampleSize(options, point.x, point.y);
		options.inJustDecodeBounds = false;
		Bitmap preview = BitmapFactory.decodeResource(context.getResources(), id, options);
		
		return preview;
	}

	/* --------------------------------------------------------------------------------------------- */
	public static void deletePublication(Context context, Publications pub)
	{	
		// A null publication is only logged; no task is started.
		if (pub != null)
		{
			// The task has no constructor arguments, so setParam must run before execution because
			// doInBackground reads both fields.
			class DeletePublicationFromFS extends AsyncTask <Void, Void, Void> 
			{
				private Publications currentPub;
				private Context context;
				public void setParam(Context mContext, Publications pub)
				{
					currentPub = pub;
					context = mContext;
				}
							
				@Override
				protected Void doInBackground(Void... params)
				{
					String pathDataForPublication = StaticData.getSavePath() + "/Publications/" + currentPub.getId();
					File dataDirectoryPreview = new File(pathDataForPublication);					
					HelperFactory.SetHelper(context);
					
					Debug.log("DeleteDeleted ID", "removePublicationID doInBackground: " + currentPub.getId() + "; cat_ID: " + currentPub.getCat_id());
					
					// Publications outside the review category lose both their files and their
					// database row. Review items keep their row and only have their downloaded
					// files removed and their flags reset.
					if (currentPub.getCat_id() != context.getResources().getInteger(R.integer.ericsson_review_id))
					{
						Debug.log("cat id", currentPub.getCat_id() + "");
						
						// Remove files for publication
						if (dataDirectoryPreview.exists())
						{
							DeleteRecursive(dataDirectoryPreview);
						}

						// remove publication from SQLite
						try
						{
							HelperFactory.GetHelper().getPublicationsDAO().delete(currentPub);
						} 
						catch (SQLException e)
						{
							e.printStackTrace();
						}
					} 
					else
					{
						// Remove download data from publication
						if (dataDirectoryPreview.exists())
						{
							DeleteRecursive(dataDirectoryPreview);
						}
					
						// Change download flag from true to false and setNew -> false
						currentPub.setDownloadStat(false);
						currentPub.setNew(false);
						
						// Update Publication (Sqlite)
						try
						{
							HelperFactory.GetHelper().getPublicationsDAO().update(currentPub);
						} 
						catch (SQLException e)
						{
							e.printStackTrace();
						}
	
					}
	
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);
	
					// Update listView
					Intent update = new Intent();
					update.setAction(Constants.notifyDataSetChanged);
					
					Debug.log("DeleteDeleted ID", "removePublicationID onPostExecute: " + currentPub.getId() + "; cat_ID: " + currentPub.getCat_id());
					
					update.putExtra("KEY", currentPub.getId());
					Delete.getInstance(context).removePublicationID(currentPub);
					context.sendBroadcast(update);
				}		
			}

			DeletePublicationFromFS deletePublicationFromFS = new DeletePublicationFromFS();
			deletePublicationFromFS.setParam(context, pub);
			// The thread pool executor lets several deletions run side by side instead of waiting
			// in the serial queue.
			deletePublicationFromFS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
		}
		else
		{
			Debug.log(TAG, "DeleteDeleted ID: pub is null");
		}
	}

	/* --------------------------------------------------------------------------------------------- */
	private static void DeleteRecursive(File fileOrDirectory)
	{
		try
		{
			// Children are removed first, because File.delete does not remove a directory that
			// still has entries.
			if (fileOrDirectory.isDirectory())
			{
				for (File child : fileOrDirectory.listFiles())
				{
					DeleteRecursive(child);
					Debug.log("delete", child.toString());
				}
			}
			fileOrDirectory.delete();
		}
		catch (NullPointerException e)
		{
			// A null listing, such as from an unreadable directory, ends here and is only logged;
			// a false result from delete is not checked either.
			Debug.log("DeleteRecursive", e.toString());
		}
	}

	/* --------------------------------------------------------------------------------------------- */
	public static String getMessageMemoryAlert(Context mContext, long size, long existingSpace)
	{
		String message = "";
		message += mContext.getString(R.string.alert_memory_message_1);
		message += " ";
		message += mContext.getString(R.string.alert_memory_message_2);
		message += " ";
		// Integer division truncates to whole megabytes, so 5,500,000 bytes becomes 5,500,000/1024
		// = 5371, then /1024 = 5, shown as "5MB".
		message += (size/1024/1024) + "MB";
		message += mContext.getString(R.string.alert_memory_message_3);
		message += " ";
		message += (existingSpace/1024/1024) + "MB.";
		return message;
	}
	
	/* --------------------------------------------------------------------------------------------- */
	public static void downloadPreviewIssue(int issue_id, String issue_image_url)
	{
		String pathDataForIssue = StaticData.getSavePath() + "/Issue/" + issue_id + "/preview/";
		File dataDataIssue = new File(pathDataForIssue);
		// mkdirs also creates any missing parent folders of the preview directory.
		if (!(dataDataIssue.exists()))
		{
			dataDataIssue.mkdirs();
		}	
		
		loadContentFromUrl(issue_image_url, dataDataIssue.toString() + "/" + issue_id + ".jpg");
		Debug.log("issue id", "> " + issue_image_url);			
	}
	
	/* --------------------------------------------------------------------------------------------- */
	public static boolean loadContentFromUrl(String from, String to)
	{
		Debug.log("subscription", from);
		HttpClientSingleton connect = HttpClientSingleton.getInstance();
		// Returns the client's own success flag for saving the URL's content to the given path.
		return connect.loadContentFromUrl(from, to);
	}
}
