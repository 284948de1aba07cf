/*
 * Turns the parsed more-apps plist into model lists: an array of app dictionaries becomes App
 * objects, and an array of bundle page dictionaries becomes BundlePage objects with their buttons.
 * Both parses run in the constructor, which stores the context first because the parsers read
 * saved alert flags through it. An item counts as new only if its is_new value is 1 and no alert
 * has been saved under its name, and the number of new apps and new pages is recorded.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.content.Context;

import com.cytelix.sevenminuteworkout.plistparser.Array;
import com.cytelix.sevenminuteworkout.plistparser.Dict;
import com.cytelix.sevenminuteworkout.utils.App;

import java.util.ArrayList;

public class MoreAppsManager {
	
	private ArrayList<App> apps;
	private int newAppsCount = 0;
	
	private ArrayList<BundlePage> bundlePages;
	private int newPagesCount = 0;
	
	private Context context;

	public MoreAppsManager(Context context, Array appsArray, Array bundlePagesArray) {
		this.context = context;
		this.apps = parseApps(appsArray);
		this.bundlePages = parseBundlePages(bundlePagesArray);
	}
	
	private ArrayList<App> parseApps(Array array) {
		ArrayList<App> apps = new ArrayList<App>();
		// This local counter hides the field of the same name; it is copied into the field after
		// the loop.
		int newAppsCount = 0;
        for (int i = 0; i < array.size(); i++) {
        	App app = new App();
        	
        	// Each array element is cast to Dict, so an entry that is not a dictionary throws
        	// ClassCastException.
        	app.setName(((Dict) array.get(i)).getConfiguration("name").getValue());
        	app.setUrl(((Dict) array.get(i)).getConfiguration("url").getValue());
        	app.setImage(((Dict) array.get(i)).getConfiguration("icon").getValue());
        	
        	String bannerImage = ((Dict) array.get(i)).getConfiguration("banner568").getValue();
        	

    		// A saved alert flag under the app's name overrides is_new and makes the app not new.
    		if (!UtilsMoreAppsAlerts.getAlert(context, app.getName())) {
    			boolean isNew = true;
    			if (((Dict) array.get(i)).getConfigurationInteger("is_new").getValue() == 1)
    				isNew = true;
    			else
    				isNew = false;
    			
    			app.setNew(isNew);
    		} else {
    			app.setNew(false);
    		}
    		
    		if(app.isNew()) {
    			newAppsCount++;
    		}
    		
    		// banner568 becomes the panel image that DownloadBannerImagesAsyncTask downloads.
    		app.setPanelImage(bannerImage);
        	
        	apps.add(app);
        }
        this.newAppsCount = newAppsCount;
        
        return apps;
	}
	
	private ArrayList<BundlePage> parseBundlePages(Array array) {
		ArrayList<BundlePage> bundlePages = new ArrayList<BundlePage>();

		int newPagesCount = 0;
		//Parse bundle pages
        for (int i = 0; i < array.size(); i++) {
        	String name = "";
        	boolean isNew = false;
        	String iconUrl = "";
        	String backgroundUrl = "";

        	Dict dict = (Dict) array.get(i);

        	name = dict.getConfiguration("name").getValue();
        	// is_new is read for every page, but it only counts when no alert is saved for the
        	// name.
        	int nNew = dict.getConfigurationInteger("is_new").getValue();
        	iconUrl = dict.getConfiguration("iconUrl").getValue();
        	backgroundUrl = dict.getConfiguration("backgroundUrl").getValue();
        	
			// Every page needs a buttons array; each entry's position and size are on the 800x1280
			// reference page that BundlePageCreator scales.
			Array arrayButtons = dict.getConfigurationArray("buttons");
			
			ArrayList<BundleButton> buttons = new ArrayList<BundleButton>();
			
			for (int j = 0; j < arrayButtons.size(); j++) {
				Dict dictButton = (Dict)arrayButtons.get(j);
				
				String buttonName = dictButton.getConfiguration("name").getValue();
				int posX = dictButton.getConfigurationInteger("posX").getValue();
				int posY = dictButton.getConfigurationInteger("posY").getValue();
				int width = dictButton.getConfigurationInteger("width").getValue();
				int height = dictButton.getConfigurationInteger("height").getValue();
				String imageUrl = dictButton.getConfiguration("imageUrl").getValue();
				String linkUrl = dictButton.getConfiguration("linkUrl").getValue();
				
				buttons.add(new BundleButton(buttonName, imageUrl, linkUrl, posX, posY, width, height));
			}

    		// Unlike parseApps, isNew starts as false here, so a page with a saved alert stays not
    		// new without an else branch.
    		if (!UtilsMoreAppsAlerts.getAlert(context, name)) {
    			if (nNew == 1)
    				isNew = true;
    			else
    				isNew = false;
    		}
    		
    		if(isNew) {
    			newPagesCount++;
    		}
    		
			BundlePage bundlePage = new BundlePage(
					name,
					iconUrl,
					backgroundUrl,
					buttons,
					isNew
			);
			
			bundlePages.add(bundlePage);
        }
        // The count is stored only after the whole array is parsed, replacing any earlier value.
        this.newPagesCount = newPagesCount;
        
        return bundlePages;
	}

	public ArrayList<App> getApps() {
		return apps;
	}

	public void setApps(ArrayList<App> apps) {
		this.apps = apps;
	}

	public int getNewAppsCount() {
		return newAppsCount;
	}

	public void setNewAppsCount(int newAppsCount) {
		this.newAppsCount = newAppsCount;
	}

	public ArrayList<BundlePage> getBundlePages() {
		return bundlePages;
	}

	public void setBundlePages(ArrayList<BundlePage> bundlePages) {
		this.bundlePages = bundlePages;
	}

	public int getNewPagesCount() {
		return newPagesCount;
	}

	public void setNewPagesCount(int newPagesCount) {
		this.newPagesCount = newPagesCount;
	}
}
