/*
 * Drives three helpers under Robolectric: ViewUtils adds and removes ListView footers without
 * duplicates, CharacterParser spells Chinese names as spaced lowercase pinyin, and SystemUtils
 * reads Build.FINGERPRINT to tell an emulator apart.
 */
package com.privara.libs.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privara.tools.sortlist.handle.CharacterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * What paged lists, the pinyin index of user lists and the start-up check rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsBehaviourTest {

    @Test
    public void pagedListFootersAreNeverAddedTwice() {
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Arrays.asList("a")));
        // With null as the current footer, the helper inflates the layout, adds it and returns the
        // new view, which the caller then passes back in on each later call.
        View footer = ViewUtils.addFooterView(list.getContext(), list, null, android.R.layout.simple_list_item_1);
        // Passing that view back returns the same instance without adding it a second time, so the
        // count below stays 1.
        assertSame(footer, ViewUtils.addFooterView(list.getContext(), list, footer, android.R.layout.simple_list_item_1));
        assertEquals(1, list.getFooterViewsCount());
        // Removal returns null, so a caller that stores the result starts over with a fresh
        // inflate on its next add.
        assertNull(ViewUtils.removeFooterView(list, footer));
        assertEquals(0, list.getFooterViewsCount());

        // the empty footer stays in the caller's field after removal and is added again once
        View empty = ViewUtils.addEmptyFooterView(list.getContext(), list, null,
                android.R.layout.simple_list_item_1, android.R.id.text1, 280);
        // The 280 is taken as dp: it goes through dp2px before being set as the height of the
        // text1 child.
        assertEquals(ViewUtils.dp2px(280), empty.findViewById(android.R.id.text1).getLayoutParams().height);
        ViewUtils.removeEmptyFooterView(list, empty);
        assertEquals(0, list.getFooterViewsCount());
        assertSame(empty, ViewUtils.addEmptyFooterView(list.getContext(), list, empty,
                android.R.layout.simple_list_item_1, android.R.id.text1, 280));
        // A second add while the footer is already attached still leaves exactly one footer.
        ViewUtils.addEmptyFooterView(list.getContext(), list, empty, android.R.layout.simple_list_item_1, android.R.id.text1, 280);
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void namesGetTheirPinyinForTheIndexLetter() {
        assertEquals("zhang san", CharacterParser.getInstance().toPinyin("张三"));
        assertEquals("lu xiao", CharacterParser.getInstance().toPinyin("吕晓"));
        // Latin text is lowercased and is not split into syllables.
        assertEquals("abc", CharacterParser.getInstance().toPinyin("Abc"));
    }

    @Test
    public void emulatorBuildIsReportedAsMonitor() {
        assertFalse(SystemUtils.isRunOnMonitor(RuntimeEnvironment.getApplication()));
        // FINGERPRINT is a static field seen by every test in the run, so it is saved here and put
        // back in finally even when the assertion fails.
        String fingerprint = Build.FINGERPRINT;
        try {
            ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_phone_x86/generic_x86:9/PSR1/1:userdebug/test-keys");
            assertTrue(SystemUtils.isRunOnMonitor(RuntimeEnvironment.getApplication()));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", fingerprint);
        }
    }
}
