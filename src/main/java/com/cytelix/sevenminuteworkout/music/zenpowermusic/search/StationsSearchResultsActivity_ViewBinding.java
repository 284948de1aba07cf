/*
 * Connects StationsSearchResultsActivity's five view fields to views found by id and wires the
 * back arrow's clicks to submitBack; unbind undoes both. The one-argument constructor searches the
 * window's decor view, so setContentView must have run before binding.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cytelix.sevenminuteworkout.R;

public class StationsSearchResultsActivity_ViewBinding implements Unbinder {
  private StationsSearchResultsActivity target;

  private View imgBackView;

  @UiThread
  public StationsSearchResultsActivity_ViewBinding(StationsSearchResultsActivity target) {
    // The decor view contains the whole content layout, so every id below can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationsSearchResultsActivity_ViewBinding(final StationsSearchResultsActivity target,
      View source) {
    this.target = target;

    View view;
    target.rootSearchResults = Utils.findRequiredViewAsType(source, R.id.rootSearchResults, "field 'rootSearchResults'", RelativeLayout.class);
    target.recyclerViewMusic = Utils.findRequiredViewAsType(source, R.id.recycler_view_music_list_search_results, "field 'recyclerViewMusic'", RecyclerView.class);
    target.txtScreenTitle = Utils.findRequiredViewAsType(source, R.id.txt_title_zen_music_header, "field 'txtScreenTitle'", TextView.class);
    target.layoutMusicHeader = Utils.findRequiredViewAsType(source, R.id.rel_layout_header_search_results, "field 'layoutMusicHeader'", RelativeLayout.class);
    // The back arrow is looked up once, checked to be an ImageView, and kept in imgBackView so
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.img_back_zen_music_header, "field 'imgBack' and method 'submitBack'");
    target.imgBack = Utils.castView(view, R.id.img_back_zen_music_header, "field 'imgBack'", ImageView.class);
    imgBackView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling submitBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StationsSearchResultsActivity target = this.target;
    // A second unbind throws here, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootSearchResults = null;
    target.recyclerViewMusic = null;
    target.txtScreenTitle = null;
    target.layoutMusicHeader = null;
    target.imgBack = null;

    // Removing the listener drops the click handler's hold on the activity.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
