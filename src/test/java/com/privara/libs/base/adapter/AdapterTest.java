/*
 * Checks list handling in the base Adapter and PinnedAdapter: handing the adapter's own list back
 * to setData, null and empty data, data-set change notices, and reversed index order. Each test
 * builds a small subclass whose view methods return null, because the tests only read counts,
 * items and observer calls.
 */
package com.privara.libs.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {

    /**
     * Smallest concrete Adapter over strings; getView returns null because no test lays out rows.
     */
    static class TextAdapter extends Adapter<String> {
        TextAdapter() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /** Subclasses merge new rows into the adapter's own list and hand that list back to setData. */
    @Test
    public void handingTheOwnListBackKeepsEveryRow() {
        TextAdapter adapter = new TextAdapter();
        adapter.setData(new ArrayList<String>(Arrays.asList("a", "b")));
        adapter.getDataList().addAll(Arrays.asList("c"));
        // The argument is the very list the adapter already holds, and the expected count of 3
        // means its rows survive being set onto themselves.
        adapter.setData(adapter.getDataList());
        assertEquals(3, adapter.getCount());

        // Null data must leave an empty adapter with a non-null list, so getDataList callers need
        // no null check.
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
        assertNotNull(adapter.getDataList());
    }

    /** A pinned list emptied by a refresh tells its list view, which else keeps the old rows. */
    @Test
    public void emptyingAPinnedListTellsItsView() {
        PinnedAdapter<ListTag> adapter = new PinnedAdapter<ListTag>(RuntimeEnvironment.getApplication()) {
            @Override
            protected View getDataView(int position, View convertView) {
                return null;
            }

            @Override
            protected View getTagView(int position, View convertView, String tagStr) {
                return null;
            }

            @Override
            protected ListTag getListTag(String tagStr) {
                return row(tagStr);
            }
        };
        // A one-element array lets the anonymous observer change the counter, since a local
        // captured by an inner class must be effectively final.
        final int[] changes = { 0 };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // The first setData is one change; expecting 2 in total means the switch to an empty list
        // also notifies the observer.
        adapter.setData(Arrays.asList(row("今日任务"), row("今日任务")));
        adapter.setData(new ArrayList<ListTag>());
        assertEquals(0, adapter.getCount());
        assertEquals(2, changes[0]);
    }

    /**
     * Builds a ListTag whose tag string is the given text, whatever the wrapped value.
     */
    private static ListTag row(final String tag) {
        return new TagItem<Integer>(Integer.valueOf(1)) {
            @Override
            protected String getTagStr(Integer t) {
                return tag;
            }
        };
    }

    /** A reversed chat list shows index 0 of the data, the newest message, as its bottom row. */
    @Test
    public void reversedAdapterShowsTheDataFromLastToFirst() {
        TextAdapter adapter = new TextAdapter();
        // Trace: the data becomes [m4, m3, m2] after addData(0, …) and [m4, m3, m2, m1] after the
        // list append; reversed, item 0 is m1 and item 3 is m4.
        adapter.setReverse(true);
        List<String> older = new ArrayList<String>(Arrays.asList("m3", "m2"));
        adapter.setData(older);
        adapter.addData(0, "m4");
        adapter.addData(new ArrayList<String>(Arrays.asList("m1")));
        assertEquals("m1", adapter.getItem(0));
        assertEquals("m4", adapter.getItem(3));

        // Item 0 is m2 whichever end index 0 names: dropping m4 leaves [m3, m2], and dropping m1
        // leaves [m4, m3, m2].
        adapter.removeData(0);
        assertEquals("m2", adapter.getItem(0));
    }
}
