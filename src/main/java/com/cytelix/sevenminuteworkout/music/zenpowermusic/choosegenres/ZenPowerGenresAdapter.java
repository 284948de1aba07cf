/*
 * Fills a RecyclerView from a list of genre entries: separator entries get a plain separator row,
 * and every other entry gets an album row with a title, an image and a checkmark. getItemViewType
 * returns the position itself, so onCreateViewHolder picks the layout from the item at that index.
 * The list of selected names is held by reference and changed in place when the image of a
 * non-mixed album is tapped, and the whole list is then passed to the callback. A mixed album tap
 * instead hands the tapped item to the callback and leaves the list alone.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GenreUtils;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;

import java.util.ArrayList;

public class ZenPowerGenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ZenPowerGenresAdapter";
    private ArrayList<GenreItem> genresList;
    private Activity activity;
    private ArrayList<String> selectedGenresList;
    private ChooseGenresActivity.IOnItemSelectedCallback genreItemSelectedCallback;

    /**
     * Keeps references rather than copies, so toggles made here are visible to whoever owns
     * selectedGenresList. onBindViewHolder treats a null selection list as nothing selected.
     */
    ZenPowerGenresAdapter(Activity activity, ArrayList<GenreItem> genresArrayList,
                          ArrayList<String> selectedGenresList,
                          ChooseGenresActivity.IOnItemSelectedCallback genreItemSelectedCallback) {
        this.activity = activity;
        this.genresList = genresArrayList;
        this.selectedGenresList = selectedGenresList;
        this.genreItemSelectedCallback = genreItemSelectedCallback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType is the adapter position (see getItemViewType), so this reads the very item the
        // holder is made for; for example, a separator at position 3 gets the separator layout.
        if (genresList.get(viewType).getType() == GenreType.SEPARATOR) {
            View itemView = inflater.inflate(R.layout.layout_item_genre_separator, parent, false);
            return new SeparatorViewHolder(itemView);
        } else {
            View itemView = inflater.inflate(R.layout.layout_item_genre_music, parent, false);
            return new AlbumViewHolder(itemView);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Separator rows need no binding beyond their inflated layout.
        if (genresList.get(position).getType() != GenreType.SEPARATOR) {
            final GenreItem genreItem = genresList.get(position);
            final AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            viewHolder.txtGenreItemTitle.setText(genreItem.getName());
            // Selection is matched by name, so two entries with the same name show the same
            // selected state.
            if (selectedGenresList != null && selectedGenresList.contains(genreItem.getName())) {
                viewHolder.layoutGenreItem.setSelected(true);
                viewHolder.imgCheckMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.layoutGenreItem.setSelected(false);
                viewHolder.imgCheckMark.setVisibility(View.GONE);
            }
            // The drawable id comes from the item's image name through getGenreImageResId, and
            // Glide loads it into the row's background image.
            Glide.with(SevenMinuteApp.getApp())
                    .applyDefaultRequestOptions(
                            new RequestOptions()
                                    .placeholder(0))
                    .load(getGenreImageResId(genreItem.getImage()))
                    .into(viewHolder.imgGenreItem);
            // The listener captures position and genreItem from this bind call and is replaced
            // each time the row is bound again.
            viewHolder.imgGenreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read again from genresList at click time to decide between
                    // handing it over as a mixed album and toggling it as a genre.
                    if (genresList.get(position).getType() == GenreType.MIXED_ALBUM) {
                        if (genreItemSelectedCallback != null) {
                            genreItemSelectedCallback.onMixedAlbumItemSelected(genresList.get(position));
                        }
                    } else {
                        // Flips the tapped image's selected state and shows or hides the checkmark
                        // to match.
                        view.setSelected(!view.isSelected());
                        viewHolder.imgCheckMark.setVisibility(view.isSelected() ? View.VISIBLE : View.GONE);
                        String genreTitle = genreItem.getName();
                        // Toggles by name: with ["Jazz"] selected, tapping Jazz leaves [] and
                        // tapping Rock gives ["Jazz", "Rock"].
                        if (selectedGenresList.contains(genreTitle)) {
                            selectedGenresList.remove(genreTitle);
                        } else {
                            selectedGenresList.add(genreTitle);
                        }
                        if (genreItemSelectedCallback != null) {
                            genreItemSelectedCallback.onGenreAlbumItemSelected(selectedGenresList);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return genresList.size();
    }

    /**
     * The fields are package-visible so the binding class can assign them when ButterKnife.bind
     * runs in the constructor.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_check_mark_genre_item)
        ImageView imgCheckMark;
        @BindView(R.id.layout_genre_item_holder_genre_item)
        RelativeLayout layoutGenreItem;
        @BindView(R.id.img_genre_music_background_genre_item)
        ImageView imgGenreItem;
        @BindView(R.id.txt_genre_music_title_genre_item)
        TextView txtGenreItemTitle;

        AlbumViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Logs the name together with its lowercase lookup in GENRES_HASH_MAP, which feeds only the
     * log. It then resolves a drawable by the exact name in this app's package, and getIdentifier
     * yields 0 when no drawable has that name.
     */
    private int getGenreImageResId(String imageName) {
        LogService.Log(TAG, imageName + " " + GenreUtils.GENRES_HASH_MAP.get(imageName.toLowerCase()));
        return activity.getResources().getIdentifier(imageName, "drawable",
                activity.getPackageName());
    }

    /**
     * Declares no bound fields, so the separator row is shown exactly as inflated.
     */
    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        SeparatorViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    // Each position gets its own view type so onCreateViewHolder can look up the item.
    @Override
    public int getItemViewType(int position) {
        // Since every position has its own type, a holder is reused only for the same position and
        // never for a different item.
        return (position);
    }

}
