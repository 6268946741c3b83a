/*
 * Holds process-wide settings worked out from the current activity: the screen width, the size of
 * bookshelf previews and the folder that downloads are saved in. restoreScreenSize and
 * restoreSavePath read the context last passed to getInstance, and both cast it to Activity. Other
 * classes then read the results through the static getters. When external storage is not mounted,
 * restoreSavePath falls back to internal storage and schedules a dialog whose only button finishes
 * the activity.
 */
package com.ericsson.model.staticdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;

import com.ericsson.R;
import com.ericsson.debug.Debug;
import com.ericsson.server_com.ServerCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of static settings. getInstance creates at most one instance and keeps the
 * context of its latest caller; each constructor call also empties statusDownloadPublicationsId.
 */
public class StaticData {

	private static Context context;
	private static Point sizePreviewBookshelf;
	private static StaticData _instance = null;
	private static String savePath;
	/**
	 * Only written and read through setStartDialogNewPub and getStartDialogNewPub.
	 */
	private static boolean startDialogNewPub = false;
	AlertDialog.Builder ad;
	public static List<Integer> statusDownloadPublicationsId;
	
	private static float width;

	public static synchronized StaticData getInstance(Context context) {
		if (_instance == null) {
			_instance = new StaticData(context);
		}
		// A recreated activity replaces the destroyed one that the instance was made with.
		StaticData.context = context;
		return _instance;
	}

	public StaticData(Context context) {
		statusDownloadPublicationsId = new ArrayList<Integer>();
		StaticData.context = context;
	}

	public void restoreScreenSize() {
		// padding is a new empty Rect, so padding_width is 0 and only the 32-pixel gap is
		// subtracted.
		Rect padding = new Rect();

		// Throws ClassCastException unless the stored context is an Activity.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		setWidth(size.x);

		float padding_width = padding.left + padding.right;

		int size_gap = 32;

		// Four previews per row. For a 1080 px display: (1080 - 0 - 32) / 4 = 262 wide, and 262 /
		// 0.75 = 349.33, truncated to 349 high (a 3:4 shape).
		float width_f = (size.x - padding_width - size_gap) / 4;

		int width = (int) width_f;
		int height = (int) (width / 0.75);

		setSizePreviewBookshelf(new Point(width, height));
	}

	public void restoreSavePath() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// App-specific folder on external storage.
			setSavePath(context.getExternalFilesDir(null).toString());
			Debug.log("restoreSavePath", context.getExternalFilesDir(null)
					.toString());

			// The returned instance is discarded, and the call runs only when external storage is
			// mounted.
			ServerCommunication.getInstance((Activity) context);

			Debug.log("setSavePath",
					"Storage Directory " + context.getExternalFilesDir(null));
			return;
		} else {
			// The dialog appears a second later, so the internal path below is set before the user
			// sees it.
			showDialog();
			setSavePath(context.getFilesDir().getAbsolutePath());
			Debug.log("setSavePath",
					"Internal Directory " + context.getFilesDir()
							.getAbsolutePath());
		}
	}

	public void showDialog() {
		ad = new AlertDialog.Builder(context).setTitle(
				context.getString(R.string.sd_card_unmount_title)).setMessage(
				context.getString(R.string.sd_card_unmount_text))
				.setNegativeButton(
						context.getString(R.string.sd_card_unmount_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) context).finish();
							}
						}).setCancelable(false);

		// A Handler created with no arguments binds to the calling thread's Looper, so this must
		// run on a thread that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// Not cancelable, so the button, which finishes the activity, is the only way out.
				ad.show();
			}
		}, 1000);

	}

	public static float getWidth() {
		return width;
	}

	public static void setWidth(float width) {
		StaticData.width = width;
	}

	public static String getSavePath() {
		return savePath;
	}

	public static void setSavePath(String savePath) {
		StaticData.savePath = savePath;
	}

	public static void setSizePreviewBookshelf(Point sizePreviewBookshelf) {
		StaticData.sizePreviewBookshelf = sizePreviewBookshelf;
	}

	public static Point getSizePreviewBookshelf() {
		return sizePreviewBookshelf;
	}

	public static void setStartDialogNewPub(boolean start) {
		startDialogNewPub = start;
	}

	public static boolean getStartDialogNewPub() {
		return startDialogNewPub;
	}

}
