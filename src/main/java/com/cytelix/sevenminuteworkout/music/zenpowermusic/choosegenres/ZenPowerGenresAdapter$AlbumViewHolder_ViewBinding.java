/*
 * Looks up the four views of a genre album row by id inside the row view and stores them in the
 * matching fields of an AlbumViewHolder, then clears them again in unbind. The holder's fields are
 * only usable after the constructor has run. unbind works once per instance, because it nulls the
 * stored target and a second call finds it null.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytelix.sevenminuteworkout.R;

public class ZenPowerGenresAdapter$AlbumViewHolder_ViewBinding implements Unbinder {
  private ZenPowerGenresAdapter.AlbumViewHolder target;

  public ZenPowerGenresAdapter$AlbumViewHolder_ViewBinding(
      ZenPowerGenresAdapter.AlbumViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent from the row or the view is of another
    // class, and the quoted text names the field in that error.
    target.imgCheckMark = Utils.findRequiredViewAsType(source, R.id.img_check_mark_genre_item, "field 'imgCheckMark'", ImageView.class);
    target.layoutGenreItem = Utils.findRequiredViewAsType(source, R.id.layout_genre_item_holder_genre_item, "field 'layoutGenreItem'", RelativeLayout.class);
    target.imgGenreItem = Utils.findRequiredViewAsType(source, R.id.img_genre_music_background_genre_item, "field 'imgGenreItem'", ImageView.class);
    target.txtGenreItemTitle = Utils.findRequiredViewAsType(source, R.id.txt_genre_music_title_genre_item, "field 'txtGenreItemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZenPowerGenresAdapter.AlbumViewHolder target = this.target;
    // Nulling target before clearing the fields makes any later unbind on this instance throw
    // instead of touching the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCheckMark = null;
    target.layoutGenreItem = null;
    target.imgGenreItem = null;
    target.txtGenreItemTitle = null;
  }
}
