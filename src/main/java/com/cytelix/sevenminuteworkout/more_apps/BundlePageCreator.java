/*
 * Builds the view for one promotional bundle page: a centered frame holding the page's background
 * image, a progress spinner, and image buttons placed over it. Button coordinates are given on an
 * 800 by 1280 reference page and are scaled to the real page by getParamsRelativeToScreen. The
 * page keeps the given height and shrinks the width by the same fraction, so the reference aspect
 * ratio is kept. Callers construct it and then add getView() to their own layout.
 */
package com.cytelix.sevenminuteworkout.more_apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.utils.BitmapManager;
import com.cytelix.sevenminuteworkout.utils.LogService;

import java.util.ArrayList;

public class BundlePageCreator {

	private FrameLayout parentLayout;
	private ArrayList<Alert> alerts;
	private float pageWidth;
	private float pageHeight;

	public static final int DEFAULT_PAGE_WIDTH = 800;
	public static final int DEFAULT_PAGE_HEIGHT = 1280;

	public BundlePageCreator(final Context context , BitmapManager bitmapManager, int appWidth, float appHeight,
							 final BundlePage bundlePage) {
		// The appWidth argument is stored here but overwritten below, so it never affects the
		// layout.
		this.pageWidth = appWidth;
		this.pageHeight = appHeight;

		// Calculate backlayout width
		float percentFromHeight = ( DEFAULT_PAGE_HEIGHT - pageHeight ) * 100 / DEFAULT_PAGE_HEIGHT;
		// Example: appHeight 960 gives percentFromHeight (1280 - 960) * 100 / 1280 = 25, so the
		// width is 800 - 25 * 800 / 100 = 600, the same as 800 * 960 / 1280.
		pageWidth = DEFAULT_PAGE_WIDTH - percentFromHeight * DEFAULT_PAGE_WIDTH / 100;

		FrameLayout.LayoutParams params;

		parentLayout = new FrameLayout(context);
		parentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		FrameLayout backLayout = new FrameLayout(context);
		// These page-sized, centered params are used again at the end when backLayout is attached
		// to parentLayout.
		params = new FrameLayout.LayoutParams((int)pageWidth, (int)pageHeight);
		params.gravity = Gravity.CENTER;
		backLayout.setLayoutParams(params);

		final ImageView back = new ImageView(context);
		back.setTag(bundlePage.getBackgroundUrl());

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ProgressBar progressBar = (ProgressBar) inflater.inflate(R.layout.item_progress_dialog, null);
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		progressParams.gravity = Gravity.CENTER;

		backLayout.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		backLayout.addView(progressBar, progressParams);

		// This callback adds button views only after the background has loaded, so they are
		// stacked above it; the spinner is hidden first.
		bitmapManager.displayImage(bundlePage.getBackgroundUrl(), back, new BitmapManager.ImageManager() {
			@Override
			public void imageLoaded() {
				progressBar.setVisibility(View.GONE);

				LogService.Log("BUNDLE_LOADING", "Started");

				for(int i = 0; i < bundlePage.getButtons().size(); i++) {
					BundleButton button = bundlePage.getButtons().get(i);

					ImageView buttonView = new ImageView(context);

					// A button with a null or empty link gets no click listener and only shows its
					// image.
					if (button.getLinkUrl() != null && button.getLinkUrl().length() > 0) {
						buttonView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_VIEW lets the system choose an app, such as a browser or
								// store, to open the button's link URI.
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.getLinkUrl())));
							}
						});
					}

					FrameLayout.LayoutParams buttonParams = getParamsRelativeToScreen(button.getPosX(), button.getPosY(), button.getWidth(), button.getHeight());
					backLayout.addView(buttonView, buttonParams);
					buttonView.setTag(button.getImageUrl());

					// The loop index is copied into a final variable so the anonymous callback
					// below can use it.
					final int finalI = i;

					bitmapManager.displayImage(bundlePage.getButtons().get(i).getImageUrl(), buttonView, new BitmapManager.ImageManager() {

						@Override
						public void imageLoaded() {
							LogService.Log("BUNDLE_LOADING", "Finished " + bundlePage.getButtons().get(finalI).getImageUrl() + "-----------------------------");
						}
					});
				}

			}
		});


		alerts = new ArrayList<>();
		// This loop adds one view per button right away, without waiting for the background; the
		// callback above adds another view per button once the background has loaded.
		for(int i = 0; i < bundlePage.getButtons().size(); i++) {
			final BundleButton bundleButton = bundlePage.getButtons().get(i);

			ImageView buttonView = new ImageView(context);

			if(bundleButton.getLinkUrl()!= null && bundleButton.getLinkUrl().length() > 0) {
				buttonView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bundleButton.getLinkUrl())));
					}
				});
			}

			backLayout.addView(buttonView, getParamsRelativeToScreen(bundleButton.getPosX(), bundleButton.getPosY(), bundleButton.getWidth(), bundleButton.getHeight()));
			buttonView.setTag(bundleButton.getImageUrl());

			// No completion callback is given for these button images.
			bitmapManager.displayImage(bundlePage.getButtons().get(i).getImageUrl(), buttonView, null);
		}

		// Reusing the centered page-size params keeps backLayout centered inside the full-screen
		// parent.
		parentLayout.addView(backLayout, params);
	}

	/**
	 * Scales a rectangle from the 800x1280 reference page to the current page. Example with a
	 * 600x960 page: a button at (400, 640) sized 200x100 becomes left 300, top 480, size 150x75.
	 * The int casts drop any fractions.
	 */
	private FrameLayout.LayoutParams getParamsRelativeToScreen(int posX, int posY, int width, int height) {
		float currentWidth = width * pageWidth / DEFAULT_PAGE_WIDTH;
		float currentHeight = height * pageHeight / DEFAULT_PAGE_HEIGHT;

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)currentWidth, (int)currentHeight);
		params.topMargin = (int) (posY * pageHeight / DEFAULT_PAGE_HEIGHT);
		params.leftMargin = (int) (posX * pageWidth / DEFAULT_PAGE_WIDTH);

		return params;
	}

	public View getView() {
		return parentLayout;
	}

	/**
	 * Hides the text view of every alert whose name matches; a name that is not present changes
	 * nothing.
	 */
	public void removeAlert(String name) {
		for (int i = 0; i < alerts.size(); i++) {
			if(alerts.get(i).getName().equals(name)) {
				alerts.get(i).getTxtAlert().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pairs an alert name with the text view that shows it, so removeAlert can find it by name.
	 */
	private class Alert {

		private String name;
		private TextView txtAlert;

		public Alert(String name, TextView txtAlert) {
			super();
			this.name = name;
			this.txtAlert = txtAlert;
		}


		public String getName() {
			return name;
		}


		public void setName(String name) {
			this.name = name;
		}


		public TextView getTxtAlert() {
			return txtAlert;
		}


		public void setTxtAlert(TextView txtAlert) {
			this.txtAlert = txtAlert;
		}

	}
}
