/*
 * Lists the mixes that match the user's genre choice and records the one picked. onCreate binds
 * and colours the views, reads either a list of genre names or a single genre type from the
 * launching intent, and then starts a load. A non-empty list goes through an async task, and
 * anything else goes through the sorted-by-type lookup; both paths report to mixesCallback, which
 * installs a ZenPowerMusicAdapter. Picking a mix stores it at the front of the saved mixes, sets
 * MainActivity.PLAY_MIX and finishes. Back instead reopens the genre chooser with the same list
 * and clears PLAY_MIX.
 */
package com.cytelix.sevenminuteworkout.music.zenpowermusic.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quamevio.sdk.models.Mix;
import com.cytelix.sevenminuteworkout.R;
import com.cytelix.sevenminuteworkout.activity.MainActivity;
import com.cytelix.sevenminuteworkout.flurry.FlurryEventManager;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.CustomItemDecoration;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GenreUtils;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.GetZenMusicMixesByGenresAsyncTask;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.ZenPowerMusicAdapter;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres.ChooseGenresActivity;
import com.cytelix.sevenminuteworkout.music.zenpowermusic.choosegenres.GetZenMusicSortedMixes;
import com.cytelix.sevenminuteworkout.utils.LogService;
import com.cytelix.sevenminuteworkout.utils.SevenMinuteApp;
import com.cytelix.sevenminuteworkout.utils.UtilsMethods;

import java.util.ArrayList;

public class StationsSearchResultsActivity extends Activity {

    private static final String TAG = "StationsSearchResultsActivity";
    private String selectedGenreType;

    @BindView(R.id.rootSearchResults)
    RelativeLayout rootSearchResults;
    @BindView(R.id.recycler_view_music_list_search_results)
    RecyclerView recyclerViewMusic;
    @BindView(R.id.txt_title_zen_music_header)
    TextView txtScreenTitle;
    @BindView(R.id.rel_layout_header_search_results)
    RelativeLayout layoutMusicHeader;
    @BindView(R.id.img_back_zen_music_header)
    ImageView imgBack;

    private ArrayList<String> selectedGenresList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stations_search_results);
        ButterKnife.bind(this);
        // setupSkins needs the views bound just above. getGenresList has to run before
        // setupMusicList, because the fields it sets decide which loading path is taken.
        setupSkins();
        getGenresList();
        setupMusicList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans the time the activity is visible, paired with endSession in
        // onStop.
        FlurryEventManager.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryEventManager.endSession(this);
    }

    @OnClick(R.id.img_back_zen_music_header)
    void submitBack() {
        // The header back arrow goes through onBackPressed, so it also reopens the genre chooser.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent(this, ChooseGenresActivity.class);
        // The chooser receives the current genre list so it can restore the selection; when this
        // screen was opened with a genre type, that list is the empty default.
        backIntent.putStringArrayListExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST, selectedGenresList);
        startActivity(backIntent);
        MainActivity.PLAY_MIX = false;
        super.onBackPressed();
    }

    private void setupSkins() {
        rootSearchResults.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        layoutMusicHeader.setBackgroundColor(SevenMinuteApp.getApp().getResources().getColor(R.color.colorSkinDark));
        txtScreenTitle.setTextColor(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
        imgBack.setColorFilter(SevenMinuteApp.getApp().getResources().getColor(android.R.color.white));
    }

    private void getGenresList() {
        // Defaults to an empty list. The list extra wins over the type extra when both are
        // present, and with neither, selectedGenreType stays null and the sorted-mixes path
        // receives null.
        selectedGenresList = new ArrayList<>();
        if (getIntent() != null) {
            if (getIntent().hasExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST)) {
                selectedGenresList = getIntent().getStringArrayListExtra(GenreUtils.BUNDLE_EXTRA_GENRE_LIST);
            } else if (getIntent().hasExtra(GenreUtils.BUNDLE_EXTRA_GENRE_TYPE)){
                selectedGenreType = getIntent().getStringExtra(GenreUtils.BUNDLE_EXTRA_GENRE_TYPE);
            }
        }
    }

    private void setupMusicList() {
        txtScreenTitle.setText(getString(R.string.text_search_results));
        txtScreenTitle.setTypeface(ResourcesCompat.getFont(this, R.font.open_sans_condensed_bold));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewMusic.setLayoutManager(layoutManager);
        recyclerViewMusic.addItemDecoration(new CustomItemDecoration(20, 0));
        // An empty or null genre list falls through to the lookup by selectedGenreType.
        if (selectedGenresList != null && !selectedGenresList.isEmpty()) {
            new GetZenMusicMixesByGenresAsyncTask(selectedGenresList, this, mixesCallback).execute();
        } else {
            GetZenMusicSortedMixes.getSortedMixes(this, selectedGenreType, mixesCallback);
        }
    }

    /**
     * Reads recyclerViewMusic only when a load finishes, and the view is bound by then; each
     * result replaces the adapter with a new one.
     */
    public IMixesCallback mixesCallback = new IMixesCallback() {
        @Override
        public void onMixesLoaded(ArrayList<Mix> zenMusicMixes) {
            ZenPowerMusicAdapter zenPowerMusicAdapter = new ZenPowerMusicAdapter(
                    StationsSearchResultsActivity.this, zenMusicMixes, musicItemSelectedCallback);
            recyclerViewMusic.setAdapter(zenPowerMusicAdapter);
        }
    };

    public interface IMixesCallback {
        void onMixesLoaded(ArrayList<Mix> zenMusicMixes);
    }

    /**
     * Adds the picked mix to the saved list, trims it, flags a reload and finishes without
     * returning to the chooser, so PLAY_MIX stays true.
     */
    private IOnItemSelectedCallback musicItemSelectedCallback = new IOnItemSelectedCallback() {
        @Override
        public void onItemSelected(Mix selectedMix) {
            LogService.Log(TAG, "onItemSelected() called with: selectedMix = [" + selectedMix + "]");
            ArrayList<Mix> zenMusicMixes = UtilsMethods.getZenMusicMixes(StationsSearchResultsActivity.this);
            if (zenMusicMixes == null || zenMusicMixes.isEmpty()) {
                zenMusicMixes = new ArrayList<>();
                zenMusicMixes.add(selectedMix);
            } else {
                // The mix is inserted even when it is already stored, so the saved list can hold
                // the same mix twice.
                zenMusicMixes.add(0, selectedMix);
            }
            // Keeps the ten newest: with ten stored mixes m1..m10, picking x gives [x, m1..m10],
            // which is cut to [x, m1..m9]. The sublist is copied into a new ArrayList before
            // saving.
            if (zenMusicMixes.size() > 10) {
                zenMusicMixes = new ArrayList<>(zenMusicMixes.subList(0, 10));
            }
            UtilsMethods.saveBooleanInSharedPreferences(SevenMinuteApp.getApp(), "zen_music_reload", true);
            UtilsMethods.saveZenMusicMixes(StationsSearchResultsActivity.this, zenMusicMixes);
            MainActivity.PLAY_MIX = true;
            finish();
        }
    };

    public interface IOnItemSelectedCallback {
        void onItemSelected(Mix selectedMix);
    }

}
