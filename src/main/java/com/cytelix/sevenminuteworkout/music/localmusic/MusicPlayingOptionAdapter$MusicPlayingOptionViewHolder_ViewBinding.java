/*
 * Finds the four views of one option row and stores them in a view holder's fields, then clears
 * them again on unbind.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytelix.sevenminuteworkout.R;

public class MusicPlayingOptionAdapter$MusicPlayingOptionViewHolder_ViewBinding implements Unbinder {
  private MusicPlayingOptionAdapter.MusicPlayingOptionViewHolder target;

  public MusicPlayingOptionAdapter$MusicPlayingOptionViewHolder_ViewBinding(MusicPlayingOptionAdapter.MusicPlayingOptionViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws an IllegalStateException naming the field when the id is missing
    // from the row view or its view has another class.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
    target.txtViewMusicOption = Utils.findRequiredViewAsType(source, R.id.txtViewMusicOption, "field 'txtViewMusicOption'", TextView.class);
    target.switchOption = Utils.findRequiredViewAsType(source, R.id.switchOption, "field 'switchOption'", Switch.class);
    target.imgViewSelectedItem = Utils.findRequiredViewAsType(source, R.id.imgViewSelectedItem, "field 'imgViewSelectedItem'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clearing the target first makes a repeat unbind throw instead of nulling the fields a second
    // time.
    MusicPlayingOptionAdapter.MusicPlayingOptionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.txtViewMusicOption = null;
    target.switchOption = null;
    target.imgViewSelectedItem = null;
  }
}
