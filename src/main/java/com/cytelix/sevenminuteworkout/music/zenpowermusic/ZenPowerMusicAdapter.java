/*
 * Fills a RecyclerView with search-result rows, one per Mix, showing title, genres, BPM range,
 * vote count, star rating and album art. Tapping a row hands its mix to the selection callback.
 * Tapping the heart adds the mix to favorites or removes it, both in the adapter's own list and in
 * storage through MusicListBuilder. The favorites list is read once in the constructor, so later
 * changes made elsewhere show only in a newly built adapter.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.music.localmusic.MusicListBuilder;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;

public class ZenPowerMusicAdapter extends RecyclerView.Adapter<ZenPowerMusicAdapter.ViewHolder> {

    private static final String TAG = "ZenPowerMusicAdapter";


    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so it must not be
     * null.
     */
    private ArrayList<Mix> musicList;
    private Activity activity;
    /**
     * Checked with contains, which depends on Mix equality, to decide each heart's state.
     */
    private ArrayList<Mix> favoriteMixesList;
    private StationsSearchResultsActivity.IOnItemSelectedCallback musicItemSelectedCallback;

    public ZenPowerMusicAdapter(Activity activity, ArrayList<Mix> musicList, StationsSearchResultsActivity.IOnItemSelectedCallback musicItemSelectedCallback) {
        this.activity = activity;
        this.musicList = musicList;
        this.musicItemSelectedCallback = musicItemSelectedCallback;

        favoriteMixesList = UtilsMethods.getZenMusicFavoriteMixes(activity);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_search_results, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The click listeners below capture this mix, so a recycled holder gets fresh listeners on
        // every bind.
        final Mix mixItem = musicList.get(position);

        LogService.Log(TAG, mixItem.toString());
        holder.txtTitle.setText(mixItem.getTitle());
        holder.txtType.setText(getGenre(mixItem));
        // Every "to" in the BPM text becomes "-": "120 to 130" shows as "120 - 130", followed by
        // the bpm label.
        holder.txtBPM.setText(mixItem.getBpm().replace("to", "-") + " " + activity.getString(R.string.text_bpm));
        holder.txtNrOfTotalRatings.setText(Integer.toString(mixItem.getNumVotes()));
        setRatingBarStyle(holder.ratingBarMusic);
        // The rating runs from 0 to 100 and maps onto five stars: 80 gives 80 * 5.0 / 100 = 4.0
        // stars.
        holder.ratingBarMusic.setRating((float) (mixItem.getRating() * 5.0 / 100.00));
        Glide.with(SevenMinuteApp.getApp())
                .applyDefaultRequestOptions(new RequestOptions()
                        .placeholder(R.drawable.ic_audiotrack_placeholder))
                .load(mixItem.getArt())
                .into(holder.imgMusic);

        holder.layoutSearchResult.setOnClickListener(view -> {
            if (musicItemSelectedCallback != null) {
                musicItemSelectedCallback.onItemSelected(mixItem);
            }
        });

        // Set on every bind because a recycled view keeps the previous row's selected state.
        holder.imgViewFavorites.setSelected(favoriteMixesList.contains(mixItem));
        holder.imgViewFavorites.setOnClickListener(view -> {
            // The list decides the toggle, not the view state; the in-memory list and storage both
            // change, so later binds agree with the tap.
            boolean isSelected = favoriteMixesList.contains(mixItem);
            holder.imgViewFavorites.setSelected(!isSelected);
            if (isSelected) {
                favoriteMixesList.remove(mixItem);
                MusicListBuilder.removeFavoriteFromZenMixes(activity, mixItem);
            } else {
                favoriteMixesList.add(mixItem);
                MusicListBuilder.addNewFavoriteToZenMixes(activity, mixItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Fields stay package-private so that the binding class can set them during ButterKnife.bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_music_image_search_results)
        ImageView imgMusic;
        @BindView(R.id.txt_music_title_search_results)
        TextView txtTitle;
        @BindView(R.id.txt_music_type_search_results)
        TextView txtType;
        @BindView(R.id.txt_bpm_search_results)
        TextView txtBPM;
        @BindView(R.id.ratingbar_search_results)
        RatingBar ratingBarMusic;
        @BindView(R.id.txt_nr_of_total_ratings_search_results)
        TextView txtNrOfTotalRatings;
        @BindView(R.id.layout_search_result)
        LinearLayout layoutSearchResult;
        @BindView(R.id.imgViewFavorites)
        ImageView imgViewFavorites;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Joins the genres with ", ": ["Pop", "Rock"] builds "Pop, Rock, " and ends as "Pop, Rock"; no
     * genres gives an empty string.
     */
    private String getGenre(Mix mixItem) {
        String genre = "";

        for (String g : mixItem.getGenre()) {
            genre = genre.concat((g + ", "));
        }
        // strip the trailing separator
        if (genre.length() >= 2) {
            genre = genre.substring(0,genre.length() - 2);
        }
        return genre;
    }

    /**
     * Expects the progress drawable to be a LayerDrawable with at least three layers; layers 0, 1
     * and 2 all get the orange color through SRC_ATOP.
     */
    private void setRatingBarStyle(RatingBar ratingBar) {
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        int fillColor = ContextCompat.getColor(activity, R.color.orange_color);
        stars.getDrawable(2).setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(fillColor, PorterDuff.Mode.SRC_ATOP);

        int progressColor = ContextCompat.getColor(activity, R.color.orange_color);
        stars.getDrawable(1).setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
    }
}
