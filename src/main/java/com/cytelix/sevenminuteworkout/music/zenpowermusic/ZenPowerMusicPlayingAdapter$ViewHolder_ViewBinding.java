/*
 * Connects each field of ZenPowerMusicPlayingAdapter.ViewHolder to its view in a mix row by
 * resource id, and clears the fields on unbind. A missing view, or one of another type, fails the
 * bind with the field's name in the message.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytelix.sevenminuteworkout.R;

public class ZenPowerMusicPlayingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ZenPowerMusicPlayingAdapter.ViewHolder target;

  public ZenPowerMusicPlayingAdapter$ViewHolder_ViewBinding(ZenPowerMusicPlayingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.layoutMyMixesParent = Utils.findRequiredViewAsType(source, R.id.layout_parent_my_mixes_item, "field 'layoutMyMixesParent'", ConstraintLayout.class);
    target.txtMusicTitle = Utils.findRequiredViewAsType(source, R.id.txt_view_music_title_my_mixes, "field 'txtMusicTitle'", TextView.class);
    target.txtMusicBpm = Utils.findRequiredViewAsType(source, R.id.txt_view_music_bpm_my_mixes, "field 'txtMusicBpm'", TextView.class);
    target.imgViewAlbum = Utils.findRequiredViewAsType(source, R.id.imgViewZenMixAlbum, "field 'imgViewAlbum'", ImageView.class);
    target.imgViewFavorites = Utils.findRequiredViewAsType(source, R.id.imgViewFavorites, "field 'imgViewFavorites'", ImageView.class);
  }

  @Override
  public void unbind() {
    ZenPowerMusicPlayingAdapter.ViewHolder target = this.target;
    // Once the binding is cleared, any further unbind throws, so it is released exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutMyMixesParent = null;
    target.txtMusicTitle = null;
    target.txtMusicBpm = null;
    target.imgViewAlbum = null;
    target.imgViewFavorites = null;
  }
}
