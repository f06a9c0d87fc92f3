/*
 * Lets the user edit one article paragraph's text in a rich-text editor and returns the result to
 * the calling activity. onCreate reads the paragraph from the "constant_data" extra and builds the
 * RTManager. initViews then registers the editor, loads the text, sets the filters and starts a
 * live character counter. The done button returns the paragraph together with the text under
 * "contant_value". That text is HTML only when a styling span other than SuggestionSpan is
 * present, and trimmed plain text otherwise. The size popup and the color picker style the text
 * through RTEditText.applyEffect.
 */
package com.zebra.android.article;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuggestionSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.zebra.android.R;
import com.zebra.android.article.colorpicker.ColorPickerDialog;
import com.zebra.android.article.colorpicker.ColorPickerDialogListener;
import com.zebra.android.bo.ArticleParagraph;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.HtmlUtils;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;

import common.ScreenUtils;
import common.TextInputFilters;

import com.onegravity.rteditor.effects.Effects;

import com.onegravity.rteditor.api.format.RTFormat;

import com.onegravity.rteditor.utils.Helper;

public class ArticleContentActivity extends ActivityBase implements View.OnClickListener, ColorPickerDialogListener {
    private TextView doneButton;
    private RTEditText contentEditor;
    private TextView textLimitView;
    private ArticleParagraph paragraph;
    private ImageButton backButton;
    /**
     * Created on first use and reused after that. The size listener dismisses it and sets it back
     * to null, so the next open builds a new one.
     */
    protected PopupWindow textSizePopup;

    /**
     * Holds the last color picked, starting at black. It only sets the picker's starting color and
     * is never read back from the text.
     */
    private int textColor = Color.BLACK;

    /**
     * Created from savedInstanceState so the editor state can be restored. onSaveInstanceState and
     * onDestroy forward to it.
     */
    private RTManager editorHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_add_text);

        Intent intent = getIntent();
        // This is null when the extra is absent. Every later use of paragraph checks for null, so
        // the editor then starts empty and done sends no paragraph extra.
        paragraph = (ArticleParagraph) intent.getParcelableExtra("constant_data");

        // The manager must exist before initViews, because initViews registers the editor with it.
        RTApi config = new RTApi(ArticleContentActivity.this, new RTProxyImpl(ArticleContentActivity.this),new RTMediaFactoryImpl(ArticleContentActivity.this, true));
        editorHelper = new RTManager(config, savedInstanceState);

        initViews();
    }

    private void initViews() {
        doneButton = (TextView) findViewById(R.id.tv_done);
        textLimitView = (TextView) findViewById(R.id.tv_text_limit);
        backButton = (ImageButton) findViewById(R.id.bt_back);
        contentEditor = (RTEditText) findViewById(R.id.et_content);

        editorHelper.registerEditor(contentEditor, true);

        //字体大小
        ImageView textSize = (ImageView) findViewById(R.id.iv_textsize);
        textSize.setOnClickListener(this);
        //字体颜色
        ImageView color = (ImageView) findViewById(R.id.iv_color);
        color.setOnClickListener(this);

        doneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Text that HtmlUtils.isHtml recognises is loaded in rich-text mode so its markup becomes
        // styling. Any other text is shown as it is, and a null paragraph or empty text leaves the
        // editor empty.
        if (paragraph != null && !TextUtils.isEmpty(paragraph.getParagraphText())) {
            boolean isRichText = HtmlUtils.isHtml(paragraph.getParagraphText());
            if (isRichText) {
                //rte富文本编辑
                contentEditor.setRichTextEditing(true, paragraph.getParagraphText());
            } else {
                contentEditor.setText(paragraph.getParagraphText());
            }
        }
        // Puts the cursor at the end and shows the starting length, for example 120 for a
        // 120-character paragraph, because the watcher only reacts to later edits.
        int length = contentEditor.getText().length();
        contentEditor.setSelection(length);
        textLimitView.setText(String.valueOf(length));

        // The filters are set after the text is loaded, so the initial text does not pass through
        // them. Every later edit goes through the comment filter, then a 2000-character cap, then
        // HtmlUtils.CharacterFilter, in array order.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new TextInputFilters.CommentInputFilter();
        filters[1] = new InputFilter.LengthFilter(2000);
        filters[2] = new HtmlUtils.CharacterFilter();

        contentEditor.setFilters(filters);
        contentEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts the whole text after each change, so the counter shows the length left
                // after the filters have run.
                int length = contentEditor.getText().length();
                textLimitView.setText(String.valueOf(length));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipped only if onCreate never got as far as building the manager.
        if (editorHelper != null) {
            editorHelper.onDestroy(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editorHelper != null) {
            //保存编辑器的状态
            editorHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_done) {
            Intent intent = new Intent();
            // The paragraph is passed back as it was received. Only its text is returned
            // separately.
            if (paragraph != null) {
                intent.putExtra("constant_data", paragraph);
            }
            Editable text = contentEditor.getText();
            String contentText = contentEditor.getText().toString().trim();
            //判断内容是否为富文本
            if (!TextUtils.isEmpty(contentText)) {
                // Spans are read from the untrimmed Editable across its whole length.
                CharacterStyle[] spans = text.getSpans(0, text.length(), CharacterStyle.class);
                if (spans != null && spans.length > 0) {
                    //需要过滤掉SuggestionSpan,否则过于敏感
                    boolean hasFilteredCharacterSpan = false;
                    // A CharacterStyle other than SuggestionSpan, such as a color or size span,
                    // switches the output to HTML. Text that carries only suggestion spans returns
                    // the trimmed plain string.
                    for (CharacterStyle span : spans) {
                        if (!(span instanceof SuggestionSpan)) {
                            hasFilteredCharacterSpan = true;
                            break;
                        }
                    }
                    if (hasFilteredCharacterSpan) {
                        //富文本以HTML格式输出
                        String htmlContent = contentEditor.getText(RTFormat.HTML);
                        intent.putExtra("contant_value", htmlContent);
                    } else {
                        intent.putExtra("contant_value", contentText);
                    }
                } else {
                    intent.putExtra("contant_value", contentText);
                }
            } else {
                intent.putExtra("contant_value", "");
            }
            // RESULT_OK is set on every done press, including when the value is empty.
            setResult(RESULT_OK, intent);
            finish();
        } else if (viewId == R.id.bt_back) {
            // Finishing without setResult leaves the caller with the default canceled result.
            finish();
        } else if (viewId == R.id.iv_textsize) {
            showTextSizePopup(v);
        } else if (viewId == R.id.iv_color) {
            showColorPicker();

            // The keyboard goes down every time the picker opens.
            ScreenUtils.hideKeyboard(this);
        }
    }

    private void showColorPicker() {
        // The alpha slider and the presets are turned off, and the dialog opens on textColor,
        // which is the last color chosen.
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setDialogType(0)
                .setShowAlphaSlider(false)
                .setAllowPresets(false)
                .setColor(textColor)
                .create();
        colorPickerDialog.setColorPickerDialogListener(this);
        colorPickerDialog.show(getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        // The color is stored first so the next picker opens on it, and is then applied as a font
        // color effect.
        textColor = color;
        contentEditor.applyEffect(Effects.FONTCOLOR, color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {}

    private final View.OnClickListener textSizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed and its reference cleared before the size is applied, so
            // showTextSizePopup builds a new one the next time.
            textSizePopup.dismiss();
            textSizePopup = null;

            // The three options map to 14, 16 or 20 sp, and an unrecognised id keeps 14. For
            // example, tapping view2 gives 16, which Helper.convertSpToPx turns into pixels before
            // the font size effect is applied.
            int size = 14;
            switch (v.getId())
            {
                case R.id.view1:
                    //small
                    size = 14;
                    break;
                case R.id.view2:
                    //middle
                    size = 16;
                    break;
                case R.id.view3:
                    //large
                    size = 20;
                    break;
            }
            int textSize = Helper.convertSpToPx(size) ;
            contentEditor.applyEffect(Effects.FONTSIZE, Integer.valueOf(textSize));
        }
    };

    private void showTextSizePopup(View parent) {
        View popActionView;
        // Reuses the popup if one is still held. Otherwise it inflates pop_text_size and wires all
        // three options to textSizeClickListener.
        if (textSizePopup == null) {

            // 加载视图
            popActionView = View.inflate(this, R.layout.pop_text_size, null);
            textSizePopup = new PopupWindow(popActionView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // The popup is made focusable and outside-touchable and given a background drawable,
            // so a touch outside it closes it.
            textSizePopup.setFocusable(true);
            textSizePopup.setTouchable(true);
            textSizePopup.setOutsideTouchable(true);
            textSizePopup.setBackgroundDrawable(new BitmapDrawable());

            popActionView.findViewById(R.id.view1).setOnClickListener(this.textSizeClickListener);
            popActionView.findViewById(R.id.view2).setOnClickListener(this.textSizeClickListener);
            popActionView.findViewById(R.id.view3).setOnClickListener(this.textSizeClickListener);

        } else {
            popActionView = textSizePopup.getContentView();
        }
        // 设置好参数之后再show

        int[] location = new int[2] ;
        parent.getLocationOnScreen(location) ;

        int offsetX =  parent.getWidth() * 6;
        int offsetY = parent.getHeight() * 3/2 ;
        textSizePopup.showAtLocation(parent, Gravity.TOP, location[0] - offsetX, location[1] - offsetY);
    }

    private void applySpanStyle(int size, String color) {
        Editable editable = contentEditor.getText();

        contentEditor.getText(RTFormat.HTML);
        String text = editable.toString();
        if (!TextUtils.isEmpty(text) && editable instanceof SpannableStringBuilder) {
            //对光标所在的整行设置样式
            SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) editable;
            int start = Selection.getSelectionStart(spannableStringBuilder);
            int nextLineStart = text.indexOf("\n", start);
            int previousLineStart = text.lastIndexOf("\n", start);
            if (previousLineStart < 0) {
                previousLineStart = 0;
            }
            if (nextLineStart < 0) {
                nextLineStart = text.length();
            } else {
                nextLineStart += 1;
            }
            if (size > 0) {
                float density = getResources().getDisplayMetrics().density;
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (size * density));
                spannableStringBuilder.setSpan(sizeSpan, previousLineStart, nextLineStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (color != null) {
                int colorVaule = Integer.parseInt(color);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(colorVaule);
                spannableStringBuilder.setSpan(colorSpan, previousLineStart, nextLineStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentEditor.setText(spannableStringBuilder);
            contentEditor.setSelection(start);
        }
    }


}
