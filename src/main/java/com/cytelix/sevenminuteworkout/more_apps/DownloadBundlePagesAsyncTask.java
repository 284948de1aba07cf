/*
 * Downloads bundle page background images one after another. Each task checks one position,
 * downloads the background only when UtilsImage.loadBitmap returns no local copy, and its
 * onPostExecute starts a fresh task for the next position. execute must get (bundlePages,
 * position, bitmapManager, activity) in that order.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.app.Activity;
import android.os.AsyncTask;

import com.cytelix.sevenminuteworkout.utils.BitmapManager;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.UtilsImage;

import java.util.ArrayList;

public class DownloadBundlePagesAsyncTask extends AsyncTask<Object, Void, Void>{

	private ArrayList<BundlePage> bundlePages;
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
		position = (Integer) params[1];
		bitmapManager = (BitmapManager) params[2];
		activity = (Activity) params[3];

		if(position < bundlePages.size()) {
			// A page with a null background URL is skipped, but the chain still moves on to the
			// next page.
			if(bundlePages.get(position).getBackgroundUrl() != null) {
				if(UtilsImage.loadBitmap(activity, bundlePages.get(position).getBackgroundUrl()) == null) {
					LogService.Log("load_bundle_pages", bundlePages.get(position).getBackgroundUrl());
					bitmapManager.downloadBitmap(bundlePages.get(position).getBackgroundUrl());
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// A new task object is needed because an AsyncTask instance can be executed only once.
		if(position + 1 < bundlePages.size()) {
			DownloadBundlePagesAsyncTask task  = new DownloadBundlePagesAsyncTask();
			task.execute(bundlePages, position + 1, bitmapManager, activity);
		}

		super.onPostExecute(result);
	}
}
