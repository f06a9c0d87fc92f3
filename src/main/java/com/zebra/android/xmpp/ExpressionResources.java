package com.zebra.android.xmpp;

import java.util.regex.Pattern;

/**
 * The chat expressions. In a message's text an expression is written as its code in square
 * brackets, for example "[smile]".
 */
public final class ExpressionResources {

	/** One expression code: a bracketed name of 1 to 10 characters without blanks or brackets. */
	static final Pattern EXPRESSION_PATTERN = Pattern.compile("\\[[^\\[\\]\\s]{1,10}\\]");

	private ExpressionResources() {
	}

	/**
	 * Whether the text holds at least one expression code; false for null.
	 */
	public static boolean hasExpressions(CharSequence text) {
		return text != null && EXPRESSION_PATTERN.matcher(text).find();
	}
}
