/*
 * Shows mixes as rows with title, BPM and art, in one of two modes. In RECENT the heart toggles a
 * mix in or out of favorites; in FAVORITES every heart is lit and a tap only asks to remove the
 * mix. Row taps go to OnItemSelectedManager with the mix and its position. Favorite changes go to
 * ZenMixFavoritesManager, which does the storing. updateList swaps the data and the mode and
 * reloads the saved favorites before redrawing.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class ZenPowerMusicPlayingAdapter extends RecyclerView.Adapter<ZenPowerMusicPlayingAdapter.ViewHolder> {

    private ArrayList<Mix> mixesList;
    private OnItemSelectedManager mixItemSelectedCallback;
    private Activity activity;
    private ZenMixFavoritesManager zenMixFavoritesManager;
    /**
     * One of the ListType values; it decides both the hearts' initial state and what a heart tap
     * does.
     */
    private @ListType
    int listType;
    /**
     * Saved favorites, used only in RECENT mode to light the hearts of mixes already favored;
     * updateList refreshes it.
     */
    private ArrayList<Mix> favoriteMixesList;

    public ZenPowerMusicPlayingAdapter(Activity activity, ArrayList<Mix> mixesList,
                                       int listType, OnItemSelectedManager mixItemSelectedCallback,
                                       ZenMixFavoritesManager zenMixFavoritesManager) {
        this.activity = activity;
        this.mixesList = mixesList;
        this.listType = listType;
        this.mixItemSelectedCallback = mixItemSelectedCallback;
        this.zenMixFavoritesManager = zenMixFavoritesManager;
        this.favoriteMixesList = UtilsMethods.getZenMusicFavoriteMixes(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_zen_power_mix, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.layoutMyMixesParent.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        Mix currentMix = mixesList.get(position);
        holder.txtMusicTitle.setText(currentMix.getTitle());
        holder.txtMusicBpm.setText(activity.getString(R.string.text_bpm).toUpperCase() + ": " + currentMix.getBpm());
        holder.layoutMyMixesParent.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        holder.txtMusicTitle.setTextColor(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        holder.txtMusicTitle.setTextColor(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        holder.txtMusicBpm.setTextColor(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));

        // In FAVORITES mode every row is a favorite, so contains is not consulted.
        boolean isFavorite = listType == ListType.FAVORITES || favoriteMixesList.contains(currentMix);
        holder.imgViewFavorites.setSelected(isFavorite);
        Glide.with(SevenMinuteApp.getApp())
                .applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.ic_music_item_placeholder))
                .load(currentMix.getArt())
                .into(holder.imgViewAlbum);

        holder.layoutMyMixesParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mixItemSelectedCallback != null) {
                    // position is the value captured at bind time.
                    mixItemSelectedCallback.onItemSelected(currentMix, position);
                }
            }
        });

        holder.imgViewFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In RECENT mode the view's own selected state decides add or remove, and it is
                // flipped right after so the heart changes without a rebind. Example: a lit heart
                // calls onMixRemoved and goes dark.
                if (listType == ListType.RECENT) {
                    if (zenMixFavoritesManager != null) {
                        if (view.isSelected()) {
                            zenMixFavoritesManager.onMixRemoved(currentMix);
                        } else {
                            zenMixFavoritesManager.onMixAdded(currentMix);
                        }
                    }
                    view.setSelected(!view.isSelected());
                } else {
                    // In FAVORITES mode the heart is left as it is; only the removal is reported.
                    if (zenMixFavoritesManager != null) {
                        zenMixFavoritesManager.onMixRemoved(currentMix);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before its data arrives.
        if (mixesList != null) {
            return mixesList.size();
        }
        return 0;
    }

    /**
     * Source-retained, so it only lets lint check that listType receives RECENT or FAVORITES; at
     * runtime it is a plain int.
     */
    @IntDef({ListType.RECENT, ListType.FAVORITES})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ListType {
        int RECENT = 0;
        int FAVORITES = 1;
    }

    /**
     * notifyDataSetChanged redraws every row, so the hearts and listeners pick up the new mode and
     * favorites.
     */
    public void updateList(ArrayList<Mix> mixesList, int listType) {
        this.mixesList = mixesList;
        this.listType = listType;
        favoriteMixesList = UtilsMethods.getZenMusicFavoriteMixes(activity);
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_parent_my_mixes_item)
        ConstraintLayout layoutMyMixesParent;
        @BindView(R.id.txt_view_music_title_my_mixes)
        TextView txtMusicTitle;
        @BindView(R.id.txt_view_music_bpm_my_mixes)
        TextView txtMusicBpm;
        @BindView(R.id.imgViewZenMixAlbum)
        ImageView imgViewAlbum;
        @BindView(R.id.imgViewFavorites)
        ImageView imgViewFavorites;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Called with the tapped row's mix and its bind-time position.
     */
    public interface OnItemSelectedManager {
        void onItemSelected(Mix mixItem, int position);
    }

    /**
     * Receives favorite toggles; the adapter does not persist them itself.
     */
    public interface ZenMixFavoritesManager {
        void onMixAdded(Mix mixItem);

        void onMixRemoved(Mix mixItem);
    }
}
