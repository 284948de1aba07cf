/*
 * Connects each field of ZenPowerMusicAdapter.ViewHolder to its view in a search-result row by
 * resource id, and clears the fields again on unbind. findRequiredViewAsType fails the bind if a
 * view is missing or of another type, and names the field in the message. The ViewHolder fields
 * are package-private so that this class can assign them.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytelix.sevenminuteworkout.R;

public class ZenPowerMusicAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ZenPowerMusicAdapter.ViewHolder target;

  public ZenPowerMusicAdapter$ViewHolder_ViewBinding(ZenPowerMusicAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.imgMusic = Utils.findRequiredViewAsType(source, R.id.img_music_image_search_results, "field 'imgMusic'", ImageView.class);
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_music_title_search_results, "field 'txtTitle'", TextView.class);
    target.txtType = Utils.findRequiredViewAsType(source, R.id.txt_music_type_search_results, "field 'txtType'", TextView.class);
    target.txtBPM = Utils.findRequiredViewAsType(source, R.id.txt_bpm_search_results, "field 'txtBPM'", TextView.class);
    target.ratingBarMusic = Utils.findRequiredViewAsType(source, R.id.ratingbar_search_results, "field 'ratingBarMusic'", RatingBar.class);
    target.txtNrOfTotalRatings = Utils.findRequiredViewAsType(source, R.id.txt_nr_of_total_ratings_search_results, "field 'txtNrOfTotalRatings'", TextView.class);
    target.layoutSearchResult = Utils.findRequiredViewAsType(source, R.id.layout_search_result, "field 'layoutSearchResult'", LinearLayout.class);
    target.imgViewFavorites = Utils.findRequiredViewAsType(source, R.id.imgViewFavorites, "field 'imgViewFavorites'", ImageView.class);
  }

  @Override
  public void unbind() {
    ZenPowerMusicAdapter.ViewHolder target = this.target;
    // A second unbind throws, so each binding is released only once; target is cleared first so
    // the binding counts as released before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to the row's views.
    target.imgMusic = null;
    target.txtTitle = null;
    target.txtType = null;
    target.txtBPM = null;
    target.ratingBarMusic = null;
    target.txtNrOfTotalRatings = null;
    target.layoutSearchResult = null;
    target.imgViewFavorites = null;
  }
}
