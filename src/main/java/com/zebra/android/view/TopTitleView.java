package com.zebra.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * The title bar at the top of a screen: a back button on the left, the title in the middle and up
 * to two buttons on the right. The title and the right button's text may be given in the layout
 * (ttv_title, ttv_rightText).
 * <p>
 * A click on a button goes to the {@link TopTitleClickListener} with the button's index: 0 the
 * left button, 1 the right one, 2 the second right one. Without a listener the left button closes
 * the screen that holds the bar.
 */
public class TopTitleView extends RelativeLayout implements View.OnClickListener {

    public interface TopTitleClickListener {
        /**
         * @param index 0 for the left button, 1 for the right button, 2 for the second right one
         */
        void onTitleBarClick(TopTitleView titleBar, View view, int index);
    }

    private TextView leftButton;
    private TextView titleView;
    private TextView rightButton;
    private TextView rightButton2;
    private TopTitleClickListener listener;

    public TopTitleView(Context context) {
        this(context, null);
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_top_title, this);
        leftButton = (TextView) findViewById(R.id.bt_left);
        titleView = (TextView) findViewById(R.id.tv_title_text);
        rightButton = (TextView) findViewById(R.id.bt_right);
        rightButton2 = (TextView) findViewById(R.id.bt_right2);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightButton2.setOnClickListener(this);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopTitleView);
            setTitle(a.getString(R.styleable.TopTitleView_ttv_title));
            String right = a.getString(R.styleable.TopTitleView_ttv_rightText);
            if (!TextUtils.isEmpty(right)) {
                setRightButtonText(right);
            }
            if (!a.getBoolean(R.styleable.TopTitleView_ttv_leftVisible, true)) {
                leftButton.setVisibility(View.INVISIBLE);
            }
            a.recycle();
        }
    }

    public void setTopTitleViewClickListener(TopTitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * @param visibility View.VISIBLE, INVISIBLE or GONE
     */
    public void setLeftButtonVisible(int visibility) {
        leftButton.setVisibility(visibility);
    }

    /**
     * Shows the right button with the text; an empty text hides it.
     */
    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getResources().getText(resId));
    }

    /**
     * Shows the second right button with the text; an empty text hides it.
     */
    public void setRightButton2Text(CharSequence text) {
        rightButton2.setText(text);
        rightButton2.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param colorRes a colour resource
     */
    public void setRightButtonTextColor(int colorRes) {
        rightButton.setTextColor(getResources().getColorStateList(colorRes));
    }

    /**
     * Shows the right button as the drawable, without text.
     */
    public void setRightButtonDrawable(int drawableRes) {
        rightButton.setText("");
        rightButton.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text of a button by its index (0 left, 1 right, 2 second right) and shows it.
     */
    public void setButtonText(int index, int resId) {
        TextView button = index == 0 ? leftButton : index == 1 ? rightButton : rightButton2;
        button.setText(resId);
        button.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        rightButton.setVisibility(View.GONE);
    }

    public void hideRightButtons() {
        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int index = v == leftButton ? 0 : v == rightButton ? 1 : 2;
        if (listener != null) {
            listener.onTitleBarClick(this, v, index);
        } else if (index == 0 && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }
}
