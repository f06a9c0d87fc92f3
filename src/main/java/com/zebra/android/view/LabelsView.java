package com.zebra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zebra.android.R;

import java.util.List;

/**
 * A group of text labels that flow from left to right and wrap onto the next line when a line is
 * full (hot keywords, search history, interest labels, hot cities). setLabels makes one TextView
 * child per text, in order, so child i shows label i; a click on a label goes to the
 * {@link OnLabelClickListener} with the label's view, text and index.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    public interface OnLabelClickListener {
        void onLabelClick(View label, String labelText, int position);
    }

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private OnLabelClickListener labelClickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalSpacing = dp(8);
        verticalSpacing = dp(8);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.labelClickListener = listener;
    }

    /**
     * Replaces the labels with one per text; null or empty clears them.
     */
    public void setLabels(List<String> labels) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            addView(createLabel(labels.get(i), i));
        }
    }

    private TextView createLabel(String text, int position) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTag(position);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(getResources().getColor(R.color.text_color_black));
        label.setBackgroundResource(R.drawable.bg_labels_view_item);
        label.setPadding(dp(10), dp(4), dp(10), dp(4));
        label.setOnClickListener(this);
        return label;
    }

    @Override
    public void onClick(View v) {
        if (labelClickListener != null && v instanceof TextView) {
            labelClickListener.onLabelClick(v, ((TextView) v).getText().toString(), indexOfChild(v));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
                // Wraps: the finished line adds its height.
                usedWidth = Math.max(usedWidth, lineWidth);
                height += lineHeight + verticalSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        height += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
