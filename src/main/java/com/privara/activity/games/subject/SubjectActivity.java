/*
 * Hosts a SubjectFragment in the single-fragment layout under a fixed search text, and replaces
 * the container's content with a new fragment on each onCreate.
 */
package com.privara.activity.games.subject;

import android.os.Bundle;

import com.privara.R;
import com.privara.base.activity.BaseActivity;

public class SubjectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.at_single_fragment);
        
        showSearchText("玩神马");
        
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.public_activity_singlefragment,new SubjectFragment( ))
                .commit();
    }
}
