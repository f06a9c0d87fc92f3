/*
 * Holds integer identifiers as static final fields, grouped into nested classes by the kind of
 * resource their names suggest, with no methods and no instance state anywhere. The only
 * cross-references are in StyleableIds: its two int arrays list values that also appear in
 * AttrIds, and its index constants give each attribute's position inside those arrays. Code that
 * reads styled attributes through one of the arrays must pick an entry from the result with the
 * matching index constant, not with the attribute value itself.
 */
package cc.velroro.im;

public final class AppResources {

	/**
	 * Pairs two attribute arrays with index constants into them; each index constant is named
	 * after its array, then an underscore, then the attribute name. The indices follow array
	 * order, not declaration order, so reordering either array without renumbering the constants
	 * would make lookups return the wrong attribute.
	 */
	public static final class StyleableIds {

		/**
		 * Worked check: FontFamilyFont_font is 1 and FontFamilyFont[1] is 0x7f010127, the value of
		 * AttrIds.font; likewise fontStyle is index 0 (0x7f010126, AttrIds.fontStyle) and
		 * fontWeight is index 2 (0x7f010128, AttrIds.fontWeight).
		 */
		public static final int FontFamilyFont_font = 0x00000001;
		public static final int FontFamilyFont_fontStyle = 0x00000000;
		public static final int FontFamilyFont_fontWeight = 0x00000002;
		/**
		 * For FontFamily, index 0 holds AttrIds.fontProviderAuthority (0x7f010120), 1
		 * fontProviderPackage, 2 fontProviderQuery, 3 fontProviderCerts, 4
		 * fontProviderFetchStrategy and 5 fontProviderFetchTimeout, matching each FontFamily_
		 * constant in this class.
		 */
		public static final int FontFamily_fontProviderAuthority = 0x00000000;
		public static final int FontFamily_fontProviderCerts = 0x00000003;
		public static final int FontFamily_fontProviderFetchStrategy = 0x00000004;
		public static final int FontFamily_fontProviderFetchTimeout = 0x00000005;
		public static final int FontFamily_fontProviderPackage = 0x00000001;
		public static final int FontFamily_fontProviderQuery = 0x00000002;
		/**
		 * Elements are in ascending numeric order, and the six entries match the six FontFamily_
		 * index constants one to one, so valid indices run 0 through 5. The final modifier fixes
		 * only the array reference; the elements stay writable and every user shares this one
		 * array.
		 */
		public static final int[] FontFamily = { 0x7f010120, 0x7f010121, 0x7f010122, 0x7f010123, 0x7f010124, 0x7f010125 };
		/**
		 * Three entries, indices 0 to 2, also ascending; they are the three font attributes in
		 * AttrIds that are not among the six provider attributes held by FontFamily.
		 */
		public static final int[] FontFamilyFont = { 0x7f010126, 0x7f010127, 0x7f010128 };
	}

	/**
	 * Twelve independent identifiers; unlike the styleable indices, nothing in the shown code
	 * relates them to each other or to an array, and most _Media names sit next to their base
	 * name.
	 */
	public static final class TextAppearanceIds {

		public static final int TextAppearance_Compat_Notification = 0x7f0b0097;
		public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0098;
		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0099;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b013b;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b013c;
		public static final int TextAppearance_Compat_Notification_Media = 0x7f0b009a;
		public static final int TextAppearance_Compat_Notification_Time = 0x7f0b009b;
		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b009c;
		public static final int TextAppearance_Compat_Notification_Title = 0x7f0b009d;
		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b009e;
		public static final int Widget_Compat_NotificationActionContainer = 0x7f0b00a0;
		public static final int Widget_Compat_NotificationActionText = 0x7f0b00a1;
	}

	public static final class StatusBarIds {

		public static final int status_bar_notification_info_overflow = 0x7f09002c;
	}

	/**
	 * Fifteen identifiers forming one contiguous run from 0x7f040180 to 0x7f04018e, increasing by
	 * one in declaration order.
	 */
	public static final class LayoutIds {

		public static final int notification_action = 0x7f040180;
		public static final int notification_action_tombstone = 0x7f040181;
		public static final int notification_media_action = 0x7f040182;
		public static final int notification_media_cancel_action = 0x7f040183;
		public static final int notification_template_big_media = 0x7f040184;
		public static final int notification_template_big_media_custom = 0x7f040185;
		public static final int notification_template_big_media_narrow = 0x7f040186;
		public static final int notification_template_big_media_narrow_custom = 0x7f040187;
		public static final int notification_template_custom_big = 0x7f040188;
		public static final int notification_template_icon_group = 0x7f040189;
		public static final int notification_template_lines_media = 0x7f04018a;
		public static final int notification_template_media = 0x7f04018b;
		public static final int notification_template_media_custom = 0x7f04018c;
		public static final int notification_template_part_chronometer = 0x7f04018d;
		public static final int notification_template_part_time = 0x7f04018e;
	}

	public static final class IntegerIds {

		public static final int cancel_button_image_alpha = 0x7f0d0005;
		public static final int status_bar_notification_info_maxnum = 0x7f0d0009;
	}

	/**
	 * Thirty identifiers sorted alphabetically by name rather than by value; all thirty values are
	 * distinct, so a new entry's value has to be checked against the whole list, not just its
	 * neighbours.
	 */
	public static final class IdIds {

		public static final int action0 = 0x7f100529;
		public static final int action_container = 0x7f100526;
		public static final int action_divider = 0x7f10052c;
		public static final int action_image = 0x7f100527;
		public static final int action_text = 0x7f100528;
		public static final int actions = 0x7f100535;
		public static final int async = 0x7f100067;
		public static final int blocking = 0x7f100068;
		public static final int cancel_action = 0x7f10052a;
		public static final int chronometer = 0x7f100531;
		public static final int end_padder = 0x7f100537;
		public static final int forever = 0x7f100069;
		public static final int icon = 0x7f10009d;
		public static final int icon_group = 0x7f100536;
		public static final int info = 0x7f100532;
		public static final int italic = 0x7f10006a;
		public static final int line1 = 0x7f100015;
		public static final int line3 = 0x7f100016;
		public static final int media_actions = 0x7f10052b;
		public static final int normal = 0x7f100032;
		public static final int notification_background = 0x7f100533;
		public static final int notification_main_column = 0x7f10052e;
		public static final int notification_main_column_container = 0x7f10052d;
		public static final int right_icon = 0x7f100534;
		public static final int right_side = 0x7f10052f;
		public static final int status_bar_latest_event_content = 0x7f100410;
		public static final int text = 0x7f100024;
		public static final int text2 = 0x7f100025;
		public static final int time = 0x7f100530;
		public static final int title = 0x7f100028;
	}

	/**
	 * Twelve identifiers in alphabetical order; most values run from 0x7f020450 to 0x7f020459,
	 * with the two template icon entries in a separate pair.
	 */
	public static final class DrawableIds {

		public static final int notification_action_background = 0x7f020450;
		public static final int notification_bg = 0x7f020451;
		public static final int notification_bg_low = 0x7f020452;
		public static final int notification_bg_low_normal = 0x7f020453;
		public static final int notification_bg_low_pressed = 0x7f020454;
		public static final int notification_bg_normal = 0x7f020455;
		public static final int notification_bg_normal_pressed = 0x7f020456;
		public static final int notification_icon_background = 0x7f020457;
		public static final int notification_template_icon_bg = 0x7f02054e;
		public static final int notification_template_icon_low_bg = 0x7f02054f;
		public static final int notification_tile_bg = 0x7f020458;
		public static final int notify_panel_notification_icon_bg = 0x7f020459;
	}

	/**
	 * Twenty identifiers in alphabetical order, so the values are not monotonic; a few
	 * notification entries fall well below the others.
	 */
	public static final class DimenIds {

		public static final int compat_button_inset_horizontal_material = 0x7f0a0082;
		public static final int compat_button_inset_vertical_material = 0x7f0a0083;
		public static final int compat_button_padding_horizontal_material = 0x7f0a0084;
		public static final int compat_button_padding_vertical_material = 0x7f0a0085;
		public static final int compat_control_corner_material = 0x7f0a0086;
		public static final int notification_action_icon_size = 0x7f0a00c7;
		public static final int notification_action_text_size = 0x7f0a00c8;
		public static final int notification_big_circle_margin = 0x7f0a00c9;
		public static final int notification_content_margin_start = 0x7f0a001b;
		public static final int notification_large_icon_height = 0x7f0a00ca;
		public static final int notification_large_icon_width = 0x7f0a00cb;
		public static final int notification_main_column_padding_top = 0x7f0a001c;
		public static final int notification_media_narrow_margin = 0x7f0a001d;
		public static final int notification_right_icon_size = 0x7f0a00cc;
		public static final int notification_right_side_padding_top = 0x7f0a0019;
		public static final int notification_small_icon_background_padding = 0x7f0a00cd;
		public static final int notification_small_icon_size_as_large = 0x7f0a00ce;
		public static final int notification_subtext_size = 0x7f0a00cf;
		public static final int notification_top_pad = 0x7f0a00d0;
		public static final int notification_top_pad_large_text = 0x7f0a00d1;
	}

	/**
	 * Seven identifiers sorted by name, not by value.
	 */
	public static final class ColorIds {

		public static final int notification_action_color_filter = 0x7f0e0000;
		public static final int notification_icon_bg_color = 0x7f0e00aa;
		public static final int notification_material_background_media_default_color = 0x7f0e00ab;
		public static final int primary_text_default_material_dark = 0x7f0e00b8;
		public static final int ripple_material_light = 0x7f0e00c4;
		public static final int secondary_text_default_material_dark = 0x7f0e00c9;
		public static final int secondary_text_default_material_light = 0x7f0e00ca;
	}

	public static final class BoolIds {

		public static final int abc_action_bar_embed_tabs = 0x7f0c0000;
	}

	/**
	 * These exact values are the elements of StyleableIds.FontFamily and
	 * StyleableIds.FontFamilyFont, so changing one here without changing the matching array entry,
	 * or the reverse, breaks the index correspondence.
	 */
	public static final class AttrIds {

		public static final int font = 0x7f010127;
		public static final int fontProviderAuthority = 0x7f010120;
		public static final int fontProviderCerts = 0x7f010123;
		public static final int fontProviderFetchStrategy = 0x7f010124;
		public static final int fontProviderFetchTimeout = 0x7f010125;
		public static final int fontProviderPackage = 0x7f010121;
		public static final int fontProviderQuery = 0x7f010122;
		public static final int fontStyle = 0x7f010126;
		public static final int fontWeight = 0x7f010128;
	}
}
