package com.privara.base.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privara.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLoadActivityTest {

    /** A screen that shows its states the way the list screens do around a load. */
    public static class LoadScreen extends DataLoadActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new TextView(this));
        }

        void loadFailed() {
            hideContentView();
            showErrorView();
        }

        void loaded() {
            hideErrorView();
            showContent();
        }
    }

    @Test
    public void failedLoadShowsTheErrorViewAndAGoodOneTheContent() {
        LoadScreen screen = Robolectric.buildActivity(LoadScreen.class).create().get();
        View content = screen.findViewById(R.id.fl_container);
        View error = screen.findViewById(R.id.tv_load_error);
        assertEquals(View.GONE, error.getVisibility());

        screen.loadFailed();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());

        screen.loaded();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
    }
}
