/*
 * Builds a list-row widget by inflating one layout of icon, main text, right text, tag icon,
 * replacement image and top and bottom divider lines into this FrameLayout, then styles those
 * children. The XML constructor calls initView first and only then applies the XML attributes,
 * because every setter works on the child views that initView looks up. Later callers use the
 * public setters to change visibility, colors, sizes and layout rules, or take a child view from a
 * getter and change it directly.
 */
package com.zebra.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zebra.android.R;

import common.ScreenUtils;

public class ImageTextItemView extends FrameLayout {
    public ImageTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        Resources resources = getResources();
        // The numbers passed to typedArray below are hard-coded positions in the ImageTextItemView
        // styleable array, so each must match the attribute order in that array.
        TypedArray typedArray = resources.obtainAttributes(attrs, R.styleable.ImageTextItemView);
        Drawable drawable = typedArray.getDrawable(0);
        if (drawable != null) {
            setIcon(drawable);
        }
        String text = typedArray.getString(4);
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
        String hint = typedArray.getString(2);
        if (!TextUtils.isEmpty(hint)) {
            setHint(hint);
        }
        // A default of 0 stands for "not set", so an explicit 0 in XML is also skipped and the
        // layout's own line limit stays.
        Integer maxLines = typedArray.getInteger(3, 0);
        if (maxLines != 0) {
            setTextMaxLines(maxLines);
        }

        String rightText = typedArray.getString(8);
        if (!TextUtils.isEmpty(rightText)) {
            setRightText(rightText);
        }
        String rightHint = typedArray.getString(6);
        if (!TextUtils.isEmpty(rightHint)) {
            setRightHint(rightHint);
        }
        Integer rightMaxLines = typedArray.getInteger(7, 0);
        if (rightMaxLines != 0) {
            setRightTextMaxLines(rightMaxLines);
        }

        // A size of 0 counts as unset, so the icon keeps the width and height from the inflated
        // layout.
        Integer imgSize = typedArray.getDimensionPixelSize(1, 0);
        if (imgSize != 0) {
            setImgSize(imgSize);
        }

        Integer lineMargin = typedArray.getDimensionPixelSize(20, 0);
        if (lineMargin != 0) {
            setLineBottomMargin(lineMargin);
        }
        // The bottom line defaults to visible and the top line to hidden when the XML gives no
        // value.
        boolean showBottomLine = typedArray.getBoolean(13, true);
        setLineBottomVisible(showBottomLine);

        boolean setTopLine = typedArray.getBoolean(11, false);
        setLineTopVisible(setTopLine);

        boolean textDark = typedArray.getBoolean(5, false);
        setTextDark(textDark);

        boolean setRightTextVisible = typedArray.getBoolean(9, false);
        setRightTextVisible(setRightTextVisible);
        boolean rightTextDark = typedArray.getBoolean(10, false);
        setRightTextDark(rightTextDark);
        boolean iconVisible = typedArray.getBoolean(12, true);
        setIconVisible(iconVisible);

        // The tag icon is set up in two steps: visibility first, then the gone flag, which with a
        // value of false overrides whatever the first step chose.
        boolean tagIconVisible = typedArray.getBoolean(14, true);
        setTagIconVisible(tagIconVisible);
        boolean gone = typedArray.getBoolean(15, true);
        setTagIconGone(gone);
        // With the default of false, setLineBottomAlignParentLeft adds the ALIGN_PARENT_LEFT rule,
        // so the rule is added unless XML sets this to true.
        boolean LineBottomAlignParentLeft = typedArray.getBoolean(16, false);
        setLineBottomAlignParentLeft(LineBottomAlignParentLeft);
        boolean textLeftOfTag = typedArray.getBoolean(17, false);
        setTextLeftOfTag(textLeftOfTag);

        boolean setRightTxtGraviLeft = typedArray.getBoolean(18, false);
        setRightTextGravityLeft(setRightTxtGraviLeft);
        boolean clearBg = typedArray.getBoolean(19, false);
        clearContentBackground(clearBg);
        // Each value has already been copied out of typedArray, which must not be read after
        // recycle.
        typedArray.recycle();
    }

    /**
     * The code-only constructor applies no attributes, so every child keeps the state set in the
     * layout.
     */
    public ImageTextItemView(Context context) {
        super(context);
        initView();
    }

    public void setTextMaxLines(Integer lines) {
        text.setMaxLines(lines);
    }

    public void setRightTextMaxLines(Integer lines) {
        rightText.setMaxLines(lines);
    }

    public TextView getTextView() {
        return text;
    }

    public TextView getRightTextView() {
        return rightText;
    }

    private void initView() {
        // With this view as root, inflate attaches the layout as a child here and returns this
        // view, so each lookup below searches the inflated subtree.
        View view = inflate(getContext(), R.layout.item_post_item, this);
        contentLayout = view.findViewById(R.id.rl_content);
        icon = (ImageView) view.findViewById(R.id.iv_icon);
        text = (TextView) view.findViewById(R.id.tv_text);
        rightText = (TextView) view.findViewById(R.id.tv_right_text);
        tagIcon = (ImageView) view.findViewById(R.id.iv_tag);
        replaceIcon = (ImageView) view.findViewById(R.id.iv_replace);
        lineBottom = view.findViewById(R.id.line_bottom);
        lineTop = view.findViewById(R.id.line_top);
    }

    public ImageView getIvIcon() {
        return icon;
    }

    public void setHint(String hint) {
        text.setHint(hint);
    }

    public void setText(String str) {
        text.setText(str);
    }

    public void setRightHint(String hint) {
        rightText.setHint(hint);
    }

    public void setRightText(String str) {
        rightText.setText(str);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources.
     */
    public void setRightTextColor(int color) {
        rightText.setTextColor(getResources().getColor(color));
    }

    /**
     * Edits the icon's existing layout params in place, e.g. a size of 48 sets both width and
     * height to 48 pixels.
     */
    public void setImgSize(Integer imgSize) {
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = imgSize;
        params.height = imgSize;
        icon.setLayoutParams(params);
    }

    private void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setLineBottomMargin(Integer margin) {
        // The cast requires the line's parent to be a RelativeLayout; a margin of 16 sets left and
        // right to 16 and top and bottom to 0.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineBottom.getLayoutParams();
        params.setMargins(margin, 0, margin, 0);
        lineBottom.setLayoutParams(params);
    }

    public void setLineBottomVisible(boolean show) {
        if (show) {
            lineBottom.setVisibility(VISIBLE);
        } else {
            lineBottom.setVisibility(GONE);
        }
    }

    public void setLineTopVisible(boolean show) {
        if (show) {
            lineTop.setVisibility(VISIBLE);
        } else {
            lineTop.setVisibility(GONE);
        }
    }

    public void setTextDark(boolean dark) {
        if (dark) {
            text.setTextColor(getResources().getColor(R.color.text_color_black));
        } else {
            text.setTextColor(getResources().getColor(R.color.text_color_deep_gery));
        }
    }

    /**
     * The mapping is the reverse of setTextDark: true gives deep grey and false gives black.
     */
    public void setRightTextDark(boolean dark) {
        if (dark) {
            rightText.setTextColor(getResources().getColor(R.color.text_color_deep_gery));
        } else {
            rightText.setTextColor(getResources().getColor(R.color.text_color_black));
        }
    }

    public void setRightTextVisible(boolean visible) {
        if (visible) {
            rightText.setVisibility(VISIBLE);
        } else {
            rightText.setVisibility(GONE);
        }
    }

    public void setIconVisible(boolean visible) {
        if (visible) {
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
    }

    /**
     * Behaves the same as setIconVisible.
     */
    public void setIconVisibility(boolean visible) {
        if (visible) {
            icon.setVisibility(VISIBLE);
        } else {
            icon.setVisibility(GONE);
        }
    }

    /**
     * Shown as a square 15dp on a side; hidden means INVISIBLE with zero width and height, so it
     * takes no room but is not GONE.
     */
    public void setTagIconVisible(boolean visible) {
        ViewGroup.LayoutParams params = tagIcon.getLayoutParams();
        if (visible) {
            tagIcon.setVisibility(VISIBLE);
            params.width = params.height = ScreenUtils.dpToPx(getContext(), 15);
            tagIcon.setLayoutParams(params);
        } else {
            tagIcon.setVisibility(INVISIBLE);
            params.width = 0;
            params.height = 0;
            tagIcon.setLayoutParams(params);
        }
    }

    /**
     * Only a value of false acts; true leaves the current visibility untouched.
     */
    public void setTagIconGone(boolean gone) {
        if (!gone) {
            tagIcon.setVisibility(GONE);
        }
    }

    public void setLineBottomAlignParentLeft(boolean bottomAlignParentLeft) {
        if (!bottomAlignParentLeft) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineBottom.getLayoutParams();
            // The params object is changed in place with no call to setLayoutParams, so no new
            // layout is requested here.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
    }

    public void setRightTextGravityLeft(boolean gravityLeft) {
        if (gravityLeft) {
            // False does nothing, so gravity from the layout stays.
            rightText.setGravity(Gravity.LEFT);
        }
    }

    public void setTextLeftOfTag(boolean textLeftOfTag) {
        if (textLeftOfTag) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
            // Places the main text to the left of the tag icon so the two don't overlap.
            params.addRule(RelativeLayout.LEFT_OF, R.id.iv_tag);
        }
    }

    public ImageView getRelaceImageView() {
        return replaceIcon;
    }

    /**
     * The text is made INVISIBLE rather than GONE, so it still holds its space while the
     * replacement image is shown.
     */
    public void setRelaceImageViewVisibility(boolean visible) {
        if (visible) {
            replaceIcon.setVisibility(VISIBLE);
            text.setVisibility(INVISIBLE);
        } else {
            replaceIcon.setVisibility(GONE);
            text.setVisibility(VISIBLE);
        }
    }

    public void clearContentBackground(boolean clear) {
        if (clear) {
            // Clears the color first and then removes the background drawable entirely.
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
            contentLayout.setBackground(null);
        }
    }

    /**
     * Child references filled by initView; they stay null until it runs.
     */
    private TextView rightText;
    private TextView text;
    private ImageView icon;
    private ImageView tagIcon;
    private ImageView replaceIcon;
    private View lineBottom;
    private View lineTop;
    private View contentLayout;
}
