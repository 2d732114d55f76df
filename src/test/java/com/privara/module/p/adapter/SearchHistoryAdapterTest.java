/*
 * Feeds SearchHistoryAdapter one hot game and one search record, taps each, and checks through a
 * recording SearchListener that both taps report their keyword as a selected suggestion.
 */
package com.privara.module.p.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.privara.game.state.Attachment;
import com.privara.module.search.SearchListener;
import com.privara.tools.cache.SearchHistoryDb.SearchRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryAdapterTest {

    /**
     * Keeps only selected keywords, in order; the other callbacks do nothing.
     */
    static class Selections implements SearchListener {
        final List<String> keywords = new ArrayList<String>();

        public void onSearchStarted(String keyword) {
        }

        public void onSearchResult(boolean hasResult, boolean isNoMore) {
        }

        public void onSuggestionSelected(String keyword) {
            keywords.add(keyword);
        }

        public void onSearchCancelled() {
        }
    }

    /** Rows with hot games: header, grid, header, records, footer; both kinds of tap start a search. */
    @Test
    public void tappingAHotGameOrARecordSearchesIt() {
        SearchHistoryAdapter adapter = new SearchHistoryAdapter(RuntimeEnvironment.getApplication());
        Selections listener = new Selections();
        adapter.setListener(listener);

        Attachment game = new Attachment();
        // The game's path is the text that a tap on it searches for.
        game.setPath("Sky Castle");
        List<Attachment> games = new ArrayList<Attachment>();
        games.add(game);
        adapter.setGames(games);
        SearchRecord record = new SearchRecord();
        record.setKeyword("dragon");
        List<SearchRecord> records = new ArrayList<SearchRecord>();
        records.add(record);
        adapter.setData(records);

        View cell = new View(RuntimeEnvironment.getApplication());
        // The tag is the game's index in the hot-games list; onClick reads it to pick game 0.
        cell.setTag(0);
        adapter.onClick(cell);
        // Position 3 is the first record: header 0, grid 1, header 2, then records from 3.
        adapter.onItemClick(null, null, 3, 3);

        // The game's tap comes first, then the record's.
        assertEquals(2, listener.keywords.size());
        assertEquals("Sky Castle", listener.keywords.get(0));
        assertEquals("dragon", listener.keywords.get(1));
    }
}
