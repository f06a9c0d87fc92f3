package com.zebra.android.article.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.zebra.android.R;

/**
 * A dialog of colour swatches; a tap on one picks that colour and closes the dialog. The swatch of
 * the colour it opens with is ringed. Built with {@link #newBuilder()}; the result goes to the
 * listener set with {@link #setColorPickerDialogListener}, else to the activity when it is a
 * {@link ColorPickerDialogListener} (so it still arrives after a recreation).
 */
public class ColorPickerDialog extends DialogFragment {

    /** The only kind of dialog here: a grid of swatches. */
    public static final int TYPE_CUSTOM = 0;

    /** The swatches, opaque, row by row. */
    static final int[] COLORS = {
            0xFF000000, 0xFF444444, 0xFF888888, 0xFFCCCCCC,
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF3949AB,
            0xFF1E88E5, 0xFF00ACC1, 0xFF2E9E5B, 0xFF7CB342,
            0xFFFDD835, 0xFFFB8C00, 0xFF6D4C41, 0xFFFFFFFF,
    };

    private static final int COLUMNS = 4;
    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "dialogType";
    private static final String ARG_COLOR = "color";
    private static final String ARG_ALPHA = "alpha";
    private static final String ARG_PRESETS = "allowPresets";

    private ColorPickerDialogListener listener;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerDialogListener(ColorPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int current = getArguments().getInt(ARG_COLOR, Color.BLACK);
        boolean showAlpha = getArguments().getBoolean(ARG_ALPHA, false);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(COLUMNS);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        int margin = size / 8;
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        for (final int color : COLORS) {
            View swatch = new View(getActivity());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // The colour it opens with is ringed; white gets a thin border to stand out at all.
            boolean isCurrent = (color & 0xFFFFFF) == (current & 0xFFFFFF);
            shape.setStroke(isCurrent ? margin : 1, isCurrent ? 0xFF2E9E5B : 0xFFBBBBBB);
            swatch.setBackground(shape);
            swatch.setContentDescription(String.format("#%06X", 0xFFFFFF & color));
            swatch.setSelected(isCurrent);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
            final int value = showAlpha ? color : (color | 0xFF000000);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerDialogListener l = getListener();
                    if (l != null) {
                        l.onColorSelected(getDialogId(), value);
                    }
                    dismiss();
                }
            });
        }
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.color_picker_title)
                .setView(grid)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ColorPickerDialogListener l = getListener();
        if (l != null) {
            l.onDialogDismissed(getDialogId());
        }
    }

    private int getDialogId() {
        return getArguments().getInt(ARG_ID, 0);
    }

    private ColorPickerDialogListener getListener() {
        if (listener != null) {
            return listener;
        }
        if (getActivity() instanceof ColorPickerDialogListener) {
            return (ColorPickerDialogListener) getActivity();
        }
        return null;
    }

    /**
     * The dialog's settings; create() makes the dialog with them.
     */
    public static final class Builder {

        private int dialogId;
        private int dialogType = TYPE_CUSTOM;
        @ColorInt
        private int color = Color.BLACK;
        private boolean showAlphaSlider;
        private boolean allowPresets = true;

        Builder() {
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        /** The colour the dialog opens with. */
        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /** Without the alpha slider every picked colour is opaque. */
        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            this.showAlphaSlider = showAlphaSlider;
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            this.allowPresets = allowPresets;
            return this;
        }

        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_ID, dialogId);
            args.putInt(ARG_TYPE, dialogType);
            args.putInt(ARG_COLOR, color);
            args.putBoolean(ARG_ALPHA, showAlphaSlider);
            args.putBoolean(ARG_PRESETS, allowPresets);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
