package com.privara.libs.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        adapter.setData(adapter.getDataList());
        assertEquals(3, adapter.getCount());

        adapter.setData(null);
        assertEquals(0, adapter.getCount());
        assertNotNull(adapter.getDataList());
    }

    /** A reversed chat list shows index 0 of the data, the newest message, as its bottom row. */
    @Test
    public void reversedAdapterShowsTheDataFromLastToFirst() {
        TextAdapter adapter = new TextAdapter();
        adapter.setReverse(true);
        List<String> older = new ArrayList<String>(Arrays.asList("m3", "m2"));
        adapter.setData(older);
        adapter.addData(0, "m4");
        adapter.addData(new ArrayList<String>(Arrays.asList("m1")));
        assertEquals("m1", adapter.getItem(0));
        assertEquals("m4", adapter.getItem(3));

        adapter.removeData(0);
        assertEquals("m2", adapter.getItem(0));
    }
}
