package com.zebra.android.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments (support library, like the host ZebraActivity).
 */
public class BaseFragment extends Fragment {
}
