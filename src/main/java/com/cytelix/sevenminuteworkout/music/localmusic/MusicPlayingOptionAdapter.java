/*
 * Shows the music option rows in a RecyclerView and reports the user's choice through a callback.
 * setMusicPlayingOptions hands in the list and redraws everything. The adapter and its holders
 * then read and change that same list in place, so selection and switch state live in the item
 * objects. A tap on a row's text makes that row the single selected one, and a tap on its switch
 * records the new checked state; either way the listener receives the item.
 */
package com.cytelix.sevenminuteworkout.music.localmusic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicServiceUtils.MusicPlayingType;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;

public class MusicPlayingOptionAdapter extends RecyclerView.Adapter<MusicPlayingOptionAdapter
        .MusicPlayingOptionViewHolder> {

    private OnItemClickListener itemClickListener;
    /**
     * Null until setMusicPlayingOptions is called; the click handlers use it without a null check,
     * which holds because no holder is created while getItemCount returns 0.
     */
    private ArrayList<MusicPlayingOptionItem> musicPlayingOptions;

    MusicPlayingOptionAdapter(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MusicPlayingOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent,
                        false);
        return new MusicPlayingOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicPlayingOptionViewHolder holder, int position) {

        MusicPlayingOptionItem item = musicPlayingOptions.get(holder.getAdapterPosition());

        if (item != null) {
            if(item.getType() == MusicPlayingType.MUSIC_POPUP){
                MusicPopup musicPopup = item.getMusicPopup();
                if(musicPopup != null){
                    // Capitalises only the first letter, so a title such as zen MUSIC shows as Zen
                    // music; the title needs at least one character for substring(0, 1).
                    String title = musicPopup.getTitle().substring(0, 1).toUpperCase() + musicPopup
                            .getTitle().toLowerCase().substring(1, musicPopup.getTitle().length());
                    holder.txtViewMusicOption.setText(title);
                    // A transparent filter shows the icon untinted, undoing the white tint a
                    // recycled check-mark row may carry.
                    holder.imgViewSelectedItem.setColorFilter(0);
                    Glide.with(SevenMinuteApp.getApp())
                            .applyDefaultRequestOptions(new RequestOptions().placeholder(0))
                            .load( musicPopup.getIsRmr().equals("1") ? Integer.valueOf(R.drawable.ic_zen_music_playlist) : musicPopup.getIconPlaylist())
                            .into(holder.imgViewSelectedItem);
                    holder.imgViewSelectedItem.setVisibility(View.VISIBLE);
                }

            } else {
                holder.txtViewMusicOption.setText(item.getName());
                // The check mark appears only for a selected row without a toggle; switchable rows
                // show their state on the switch instead.
                holder.imgViewSelectedItem.setVisibility(item.isSelected() && !item.isSwitchable() ?
                        View.VISIBLE : View.GONE);
                holder.imgViewSelectedItem.setColorFilter(SevenMinuteApp.getApp().getResources()
                        .getColor(android.R.color.white));
                holder.imgViewSelectedItem.setImageResource(R.drawable.ic_check_white_big);
            }

            holder.switchOption.setVisibility(item.isSwitchable() ? View.VISIBLE : View.GONE);

            // The shuffle switch reflects the stored shuffle preference, false when never saved,
            // not the item's isChecked flag.
            if (item.getType() == MusicPlayingType.SHUFFLE) {
                holder.switchOption.setChecked(UtilsMethods.getBooleanFromSharedPreferences
                        (SevenMinuteApp.getApp(), "shuffle",
                                false));
            }

        }

        // Set on every bind, even for a null item, so a recycled row never keeps older styling.
        holder.txtViewMusicOption.setTextColor(SevenMinuteApp.getApp().getResources().getColor
                (android.R.color.white));
        holder.root.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color
                .colorSkinDark));
    }

    @Override
    public int getItemCount() {
        if (musicPlayingOptions != null && musicPlayingOptions.size() > 0) {
            return musicPlayingOptions.size();
        }

        return 0;
    }

    void setMusicPlayingOptions(ArrayList<MusicPlayingOptionItem> musicPlayingOptions) {
        // The list is kept by reference, so later changes to it by the caller appear after the
        // next redraw.
        this.musicPlayingOptions = musicPlayingOptions;
        notifyDataSetChanged();
    }

    class MusicPlayingOptionViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.root)
        ConstraintLayout root;

        @BindView(R.id.txtViewMusicOption)
        TextView txtViewMusicOption;

        @BindView(R.id.switchOption)
        Switch switchOption;

        @BindView(R.id.imgViewSelectedItem)
        ImageView imgViewSelectedItem;

        MusicPlayingOptionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            txtViewMusicOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Position must be above 0, so row 0, which is the shuffle row in lists built
                    // by MusicListBuilder, and a holder with no position (-1) ignore text taps;
                    // switchable rows ignore them too.
                    if (itemClickListener != null && getAdapterPosition() > 0 && getAdapterPosition() < musicPlayingOptions.size()) {
                        if(!musicPlayingOptions.get(getAdapterPosition()).isSwitchable()) {
                            // Clears every row and then marks this one, so exactly one row is
                            // selected; the full redraw moves the check mark.
                            for (MusicPlayingOptionItem item : musicPlayingOptions) {
                                item.setSelected(false);
                            }

                            musicPlayingOptions.get(getAdapterPosition()).setSelected(true);
                            itemClickListener.onItemSelected(musicPlayingOptions.get
                                    (getAdapterPosition()));
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            switchOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the text tap, position 0 is allowed here so the shuffle switch works;
                    // the item's checked flag is updated before the listener sees it.
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < musicPlayingOptions
                            .size()) {
                        musicPlayingOptions.get(getAdapterPosition())
                                .setChecked(switchOption.isChecked());

                        if (itemClickListener != null)
                            itemClickListener.onItemSelected(musicPlayingOptions.get
                                    (getAdapterPosition()));
                    }
                }
            });
        }

    }

    interface OnItemClickListener {
        /**
         * Called with the tapped item after its selected or checked flag has been updated.
         */
        void onItemSelected(MusicPlayingOptionItem musicPlayingOptionItem);
    }
}
