/*
 * Downloads icons for bundle pages and then for apps through one chain of tasks that walk a single
 * combined position. Each task downloads at most one icon, only when no local copy loads, then
 * starts the task for the next position until all bundlePages.size() + apps.size() positions are
 * done. execute must get (bundlePages, apps, position, bitmapManager, activity) in that order.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.app.Activity;
import android.os.AsyncTask;

import com.cytelix.sevenminuteworkout.utils.App;
import com.cytelix.sevenminuteworkout.utils.BitmapManager;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.UtilsImage;

import java.util.ArrayList;

public class DownloadIconsAsyncTask extends AsyncTask<Object, Void, Void>{

	private ArrayList<BundlePage> bundlePages;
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
		bundlePages = (ArrayList<BundlePage>) params[0];
		apps = (ArrayList<App>) params[1];
		position = (Integer) params[2];
		bitmapManager = (BitmapManager) params[3];
		activity = (Activity) params[4];

		if(position < bundlePages.size()) {
			if(bundlePages.get(position).getIconUrl() != null) {
				if(UtilsImage.loadBitmap(activity, bundlePages.get(position).getIconUrl()) == null) {
					LogService.Log("load_bundle_pages_icon", bundlePages.get(position).getIconUrl());
					bitmapManager.downloadBitmap(bundlePages.get(position).getIconUrl());
				}
			}
		} else {
			// Positions past the bundle pages map onto the apps: with 3 pages, position 3 is app 0
			// and position 5 is app 2.
			if(position - bundlePages.size() < apps.size()) {
				if(apps.get(position - bundlePages.size()).getImage() != null) {
					if(UtilsImage.loadBitmap(activity, apps.get(position - bundlePages.size()).getImage()) == null) {
						LogService.Log("load_apps_icon", apps.get(position - bundlePages.size()).getImage());
						bitmapManager.downloadBitmap(apps.get(position - bundlePages.size()).getImage());
					}
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Positions cover the bundle page icons first, then the app icons
		if(position + 1 < bundlePages.size() + apps.size() ) {
			DownloadIconsAsyncTask task  = new DownloadIconsAsyncTask();
			task.execute(bundlePages, apps, position + 1, bitmapManager, activity);
		}

		super.onPostExecute(result);
	}

}
