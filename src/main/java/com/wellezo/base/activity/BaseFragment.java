package com.wellezo.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment base of the debug screens.
 */
public class BaseFragment extends Fragment {

    /**
     * The arguments the fragment was created with.
     */
    public Bundle getArgs() {
        return getArguments();
    }
}
