package com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.flurry.FlurryEventManager;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.CustomItemDecoration;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GenreUtils;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.search.StationsSearchResultsActivity;
import com.cytelix.sevenminuteworkout.utils.BaseActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Lets the user pick genres to search for, or open one of the mixed albums (newest, top rated,
 * most popular). Either way the results screen replaces this one, and its back button reopens
 * this screen with the genre list it was given (extra GENRE_LIST), which restores the selection.
 * The caller gets RESULT_OK once a search was opened, RESULT_CANCELED on back.
 */
public class ChooseGenresActivity extends BaseActivity {

    private ArrayList<String> selectedGenresList;
    private Button btnSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_genres);

        selectedGenresList = getIntent().getStringArrayListExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST);
        // The adapter changes this list in place, so it must exist.
        if (selectedGenresList == null) {
            selectedGenresList = new ArrayList<>();
        }

        RecyclerView recyclerViewGenres = findViewById(R.id.recycler_view_genres_choose_genres);
        recyclerViewGenres.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewGenres.addItemDecoration(new CustomItemDecoration(20, 0));
        recyclerViewGenres.setAdapter(new ZenPowerGenresAdapter(this, buildGenresList(),
                selectedGenresList, onItemSelectedCallback));

        btnSearch = findViewById(R.id.btn_search_choose_genres);
        btnSearch.setEnabled(!selectedGenresList.isEmpty());
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseGenresActivity.this, StationsSearchResultsActivity.class);
                intent.putStringArrayListExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST, selectedGenresList);
                openSearchResults(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryEventManager.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryEventManager.endSession(this);
    }

    /**
     * The three mixed albums, a separator, then every genre of GenreUtils in name order. A mixed
     * album's image is its GENRE_TYPE_* value. A genre's image is its GENRES_HASH_MAP value, except
     * that genres mapped to GENRE_RANDOM get one of GENRE_RANDOM_IMAGES at random.
     */
    private ArrayList<GenreItem> buildGenresList() {
        ArrayList<GenreItem> genres = new ArrayList<>();
        genres.add(new GenreItem(getString(R.string.genres_newest), GenreUtils.GENRE_TYPE_NEWEST, GenreType.MIXED_ALBUM));
        genres.add(new GenreItem(getString(R.string.genres_top_rated), GenreUtils.GENRE_TYPE_TOP_RATED, GenreType.MIXED_ALBUM));
        genres.add(new GenreItem(getString(R.string.genres_most_popular), GenreUtils.GENRE_TYPE_MOST_POPULAR, GenreType.MIXED_ALBUM));
        genres.add(new GenreItem(null, null, GenreType.SEPARATOR));

        Random random = new Random();
        for (Map.Entry<String, String> genre : new TreeMap<>(GenreUtils.GENRES_HASH_MAP).entrySet()) {
            String image = genre.getValue();
            if (image.equals(GenreUtils.GENRE_RANDOM)) {
                image = GenreUtils.GENRE_RANDOM_IMAGES[random.nextInt(GenreUtils.GENRE_RANDOM_IMAGES.length)];
            }
            genres.add(new GenreItem(genre.getKey(), image, GenreType.GENRE_ALBUM));
        }
        return genres;
    }

    private void openSearchResults(Intent intent) {
        setResult(RESULT_OK);
        startActivity(intent);
        finish();
    }

    private final IOnItemSelectedCallback onItemSelectedCallback = new IOnItemSelectedCallback() {
        @Override
        public void onGenreAlbumItemSelected(ArrayList<String> selectedGenresList) {
            btnSearch.setEnabled(!selectedGenresList.isEmpty());
        }

        @Override
        public void onMixedAlbumItemSelected(GenreItem genreItem) {
            Intent intent = new Intent(ChooseGenresActivity.this, StationsSearchResultsActivity.class);
            intent.putExtra(GenreUtils.BUNDLE_EXTRA_GENRE_TYPE, genreItem.getImage());
            openSearchResults(intent);
        }
    };

    public interface IOnItemSelectedCallback {
        void onGenreAlbumItemSelected(ArrayList<String> selectedGenresList);

        void onMixedAlbumItemSelected(GenreItem genreItem);
    }
}
