package com.zebra.android.article.colorpicker;

import android.support.annotation.ColorInt;

/**
 * Told what a {@link ColorPickerDialog} ends with: a colour picked, or the dialog closed.
 */
public interface ColorPickerDialogListener {

    void onColorSelected(int dialogId, @ColorInt int color);

    void onDialogDismissed(int dialogId);
}
