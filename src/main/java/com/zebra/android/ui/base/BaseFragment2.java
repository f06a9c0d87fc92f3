package com.zebra.android.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the app's support-library fragments: the list fragments and the movement detail tabs.
 */
public class BaseFragment2 extends Fragment {
}
