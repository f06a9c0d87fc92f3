package com.zebra.android.xmpp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zebra.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat expressions. In a message's text an expression is written as its code in square
 * brackets, for example "[smile]". Three sets are offered (ExpressionAdapter's types): the
 * expressions (type 0), the extra expressions (type 3), 21 to a page, and the large "hot"
 * expressions (type 2) that are sent as a message of their own, 8 to a page. The pictures are
 * placeholders.
 */
public final class ExpressionResources {

	/** One expression code: a bracketed name of 1 to 10 characters without blanks or brackets. */
	static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[[^\\[\\]\\s]{1,10}\\]");

	private static final int[] FACES = {
			R.drawable.expression_face_0, R.drawable.expression_face_1, R.drawable.expression_face_2,
			R.drawable.expression_face_3, R.drawable.expression_face_4, R.drawable.expression_face_5,
			R.drawable.expression_face_6 };

	static final String[] EXPRESSION_CODES = {
			"[smile]", "[laugh]", "[wink]", "[grin]", "[cool]", "[love]", "[kiss]",
			"[shy]", "[sad]", "[cry]", "[angry]", "[shock]", "[sleep]", "[sick]",
			"[think]", "[ok]", "[yeah]", "[clap]", "[heart]", "[rose]", "[cake]" };

	static final String[] EXTRA_CODES = {
			"[sun]", "[moon]", "[star]", "[rain]", "[snow]", "[coffee]", "[beer]",
			"[gift]", "[music]", "[ball]", "[run]", "[bike]", "[car]", "[plane]",
			"[home]", "[phone]", "[mail]", "[clock]", "[money]", "[fire]", "[party]" };

	static final String[] HOTAPP_CODES = {
			"[hi]", "[thanks]", "[bye]", "[welcome]", "[great]", "[sorry]", "[wait]", "[go]" };

	public static final int[] EXPRESSION_IDS = faces(EXPRESSION_CODES.length, 0);
	public static final int[] EXTRA_EXPRESSION_IDS = faces(EXTRA_CODES.length, 3);
	public static final int[] HOTAPP_EXPRESSION_IDS = faces(HOTAPP_CODES.length, 5);

	/** The index of the last page of each set. */
	public static final int EXPRESSION_LAST_PAGE = (EXPRESSION_IDS.length - 1) / 21;
	public static final int EXTRA_LAST_PAGE = (EXTRA_EXPRESSION_IDS.length - 1) / 21;
	public static final int HOTAPP_LAST_PAGE = (HOTAPP_EXPRESSION_IDS.length - 1) / 8;

	private static final Map<String, Integer> CODE_TO_ID = new HashMap<String, Integer>();

	static {
		put(EXPRESSION_CODES, EXPRESSION_IDS);
		put(EXTRA_CODES, EXTRA_EXPRESSION_IDS);
		put(HOTAPP_CODES, HOTAPP_EXPRESSION_IDS);
	}

	private ExpressionResources() {
	}

	private static int[] faces(int count, int offset) {
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = FACES[(i + offset) % FACES.length];
		}
		return ids;
	}

	private static void put(String[] codes, int[] ids) {
		for (int i = 0; i < codes.length; i++) {
			CODE_TO_ID.put(codes[i], ids[i]);
		}
	}

	/**
	 * The code of the expression at that index of a set (type 0, 2 or 3), or null.
	 */
	public static String getCode(int type, int index) {
		String[] codes = type == 2 ? HOTAPP_CODES : type == 3 ? EXTRA_CODES : type == 0 ? EXPRESSION_CODES : null;
		return codes != null && index >= 0 && index < codes.length ? codes[index] : null;
	}

	/**
	 * Whether the text holds at least one expression code; false for null.
	 */
	public static boolean hasExpressions(CharSequence text) {
		return text != null && EXPRESSION_PATTERN.matcher(text).find();
	}

	/**
	 * The text with each known expression code shown as its picture, at the size of a line of
	 * text. Unknown codes stay as they are.
	 */
	public static SpannableString toSpannable(Context context, CharSequence text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = EXPRESSION_PATTERN.matcher(spannable);
		while (matcher.find()) {
			Integer id = CODE_TO_ID.get(matcher.group());
			if (id == null) {
				continue;
			}
			Drawable drawable = ContextCompat.getDrawable(context, id);
			if (drawable != null) {
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
