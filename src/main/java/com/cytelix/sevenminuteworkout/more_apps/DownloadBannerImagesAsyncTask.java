/*
 * Downloads the banner (panel) images of a list of apps one at a time. Each task handles one
 * position, downloading the banner only when UtilsImage.loadBitmap finds no local copy, and when
 * it finishes it starts a new task for the next position. execute must get (apps, position,
 * bitmapManager, activity) in that order.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.app.Activity;
import android.os.AsyncTask;

import com.cytelix.sevenminuteworkout.utils.App;
import com.cytelix.sevenminuteworkout.utils.BitmapManager;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.UtilsImage;

import java.util.ArrayList;

public class DownloadBannerImagesAsyncTask extends AsyncTask<Object, Void, Void>{

	private ArrayList<App> apps;
	private int position = 0;
	private BitmapManager bitmapManager;
	private Activity activity;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Object... params) {
		apps = (ArrayList<App>) params[0];
		position = (Integer) params[1];
		bitmapManager = (BitmapManager) params[2];
		activity = (Activity) params[3];

		// A position out of range, such as 0 on an empty list, downloads nothing.
		if(position < apps.size()) {
			if(apps.get(position).getPanelImage() != null) {
				if(UtilsImage.loadBitmap(activity, apps.get(position).getPanelImage()) == null) {
					LogService.Log("load_banner", apps.get(position).getPanelImage());
					bitmapManager.downloadBitmap(apps.get(position).getPanelImage());
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The next task is started from onPostExecute, so downloads run one after another and the
		// chain stops after the last app.
		if(position + 1 < apps.size()) {
			DownloadBannerImagesAsyncTask task  = new DownloadBannerImagesAsyncTask();
			task.execute(apps, position + 1, bitmapManager, activity);
		}

		super.onPostExecute(result);
	}

}
