package com.zebra.android.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Base of the app's plain screens: an AppCompatActivity (the app's theme is an AppCompat one) that
 * keeps itself as {@link #context} for the code that hands the screen on to helpers and dialogs.
 */
public class ActivityBase extends AppCompatActivity {

    /**
     * This activity, set before the subclass's onCreate body runs.
     */
    protected Activity context;

    /**
     * The same activity, under the name that other screens use for it.
     */
    protected Activity mActivity;

    /**
     * The same activity again, under the name that the picker and location screens use.
     */
    protected Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        mActivity = this;
        activity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * findViewById of the content view; callers cast the result.
     */
    public View findView(int id) {
        return findViewById(id);
    }

    /**
     * Finds a view and makes the listener handle its clicks.
     */
    public View findViewAndClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
