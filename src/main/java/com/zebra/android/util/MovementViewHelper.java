package com.zebra.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.SessionManager2;
import com.zebra.android.R;
import com.zebra.android.bo.DiscountMovement;
import com.zebra.android.bo.Label;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementTicket;
import session.Session;

import java.util.List;

/**
 * Static helpers that turn a Movement into price, date and label text, load its image and decide
 * whether it can be booked.
 */
public class MovementViewHelper {

    public static String getPriceString(Activity activity, Movement m) {
        // Only an exact 0.0 budget without hasQi counts as free; with hasQi even a zero budget is
        // shown as a price.
        if (m.getBudget() == 0.0 && !m.hasQi()) {
            return m instanceof DiscountMovement ? activity.getString(R.string.coupon_free) : activity
                    .getString(R.string.free_of_charge);
        } else {
            StringBuffer sb = new StringBuffer();
            // Currency type 3 gets "HK$"; every other value falls back to "￥".
            sb.append(m.getCurrencyType() == 3 ? "HK$" : "￥");
            sb.append(m.hasQi() ? activity.getString(R.string.price_string_least, m.getBudgetText()) : m.getBudgetText());
            return sb.toString();
        }
    }

    /**
     * Unlike getPriceString, hasQi is checked before the zero price, and a free price always shows
     * free_of_charge, never coupon_free.
     */
    public static Spanned getStyledPrice(Activity activity, Movement m) {
        double price = m.getBudget();
        Spannable ss;
        String type = m.getCurrencyType() == 3 ? "HK$" : "￥";
        if (m.hasQi()) {
            String text = type + activity.getString(R.string.price_string_least, m.getBudgetText());
            ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, type.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Shrinks whatever the format adds after the budget text, assuming the format puts
            // that text first. For example, "HK$" (3) plus "120" (3) puts the span from 6 to the
            // end.
            ss.setSpan(new RelativeSizeSpan(0.7f), type.length() + String.valueOf(m.getBudgetText()).length(),
                    ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (price == 0.0) {
            ss = new SpannableString(activity.getString(R.string.free_of_charge));
        } else {
            String text = type + m.getBudgetText();
            ss = new SpannableString(text);
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, type.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    public static boolean isBookable(Session session, Movement m) {
        return areTicketsBookable(session, m.getTickets());
    }

    /**
     * The list must not be null. An empty list counts as bookable; otherwise at least one ticket
     * must be bookable.
     */
    public static boolean areTicketsBookable(Session session, List<MovementTicket> tickets) {
        if (!tickets.isEmpty()) {
            for (MovementTicket ticket : tickets) {
                if (isTicketBookable(session, ticket)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean isTicketBookable(Session session, MovementTicket ticket) {
        // A limit of 0 or less means no limit. Only an exact match counts as full, e.g. limit 50
        // with 50 signed up.
        if (ticket.getCountLimit() > 0 && ticket.getCountLimit() - ticket.getSignUpNumber() == 0) {
            return false;
        }

        // Level 1 or below is open to everyone; ticket level 3 needs a user level of 3 or more.
        if (ticket.getLevel() > 1) {
            return SessionManager2.getUserLevel(session) >= ticket.getLevel();
        } else {
            return true;
        }
    }

    public static Spannable buildDetailText(Context context, Movement movement) {
        return buildStyledText(context, movement, true, true);
    }

    public static Spannable buildSummaryText(Context context, Movement movement) {
        return buildStyledText(context, movement, true, false);
    }

    public static Spannable buildSubtitleText(Context context, Movement movement) {
        return buildStyledText(context, movement, false, true);
    }

    /**
     * The date range always comes first and is the only green part; area and sign-up count are
     * added after a "·" only when non-empty or above zero.
     */
    public static Spannable buildStyledText(Context context, Movement movement, boolean displayArea, boolean displaySignupCount) {
        StringBuffer sb = new StringBuffer();
        String dateString = DateTextFormatter.formatPeriod(context, movement.getStartTime(), movement.getEndTime());
        sb.append(dateString);
        if (displayArea && !TextUtils.isEmpty(movement.getArea())) {
            sb.append("·" + movement.getArea());
        }
        if (displaySignupCount && movement.getSignUpNumber() > 0) {
            sb.append("·" + context.getString(R.string.movement_number_signup, movement.getSignUpNumber()));
        }
        Spannable ss = new SpannableString(sb);
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_green));
        // The span length comes from dateString because the date was appended first; moving it
        // would color the wrong part.
        ss.setSpan(fcs, 0, dateString.length(), 0);
        return ss;
    }

    public static String getDateTimeText(Context context, Movement movement) {
        return getDateAndTime(context, movement, false);
    }

    /**
     * needDateStart places movement_date_start between the date and the two-space gap before the
     * time.
     */
    public static String getDateAndTime(Context context, Movement movement, boolean needDateStart) {
        StringBuffer sb = new StringBuffer();
        sb.append(DateTextFormatter.formatDateLocalizedMillis(context, movement.getStartTime()));
        if (needDateStart) {
            sb.append(context.getString(R.string.movement_date_start));
        }
        sb.append("  ").append(movement.getTimeText());
        return sb.toString();
    }

    public static String getDateDistanceText(Context context, Movement movement) {
        StringBuffer sb = new StringBuffer();
        sb.append(DateTextFormatter.formatDateLocalizedMillis(context, movement.getStartTime()));
        sb.append("  ");
        sb.append(movement.getTimeText());
        // The distance and "km" are added only when the distance is non-empty.
        if (!TextUtils.isEmpty(movement.getDistance())) {
            sb.append(" - ");
            sb.append(movement.getDistance());
            sb.append("km");
        }
        return sb.toString();
    }

    public static String getDateAndSignupText(Context context, Movement movement) {
        StringBuffer sb = new StringBuffer();
        sb.append(movement.getTimeText()).append("    ").append(context.getString(R.string.movement_number_signup, movement.getSignUpNumber()));
        return sb.toString();
    }

    public static String getDateRange(Context context, Movement movement) {
        return DateTextFormatter.formatPeriod(context, movement.getStartTime(), movement.getEndTime());
    }

    public static String getDateRangeText(Context context, Movement movement, boolean detailMode) {
        return DateTextFormatter.formatPeriodWithYear(context, movement.getStartTime(), movement.getEndTime(), detailMode);
    }

    /**
     * 加载缩略图
     */
    public static void loadMovementImage(Context context, ImageView imageView, Movement movement, int useDefault) {
        loadMovementImageWith(context, imageView, movement, useDefault, true);
    }

    public static void loadMovementImageNoCache(Context context, ImageView imageView, Movement movement, int useDefault) {
        loadMovementImageWith(context, imageView, movement, useDefault, false);
    }

    /**
     * An empty path does nothing. A negative useDefault still sets the cache flag but shows
     * nothing. useDefault is taken modulo 5, so 7 becomes 2.
     */
    public static void loadMovementImageWith(Context context, ImageView imageView, Movement movement, int useDefault, boolean enableCache) {
        String path = movement.getImageUrl();
        if (!TextUtils.isEmpty(path)) {
            ImageLoaderHelper.setCacheEnabled(path, enableCache);
            if (useDefault >= 0) {
                ImageLoaderHelper.displayImage(context, imageView, path, ImageLoaderHelper.movementOptions[useDefault % 5]);
            }
        }
    }

    public static void bindLabels(View view, int maxLabels, Movement movement, View.OnClickListener labelClickListener) {
        TextView[] labels = {
                (TextView) view.findViewById(R.id.tv_label1),
                (TextView) view.findViewById(R.id.tv_label2),
                (TextView) view.findViewById(R.id.tv_label3),
                (TextView) view.findViewById(R.id.tv_label4),
        };
        // Only four label views exist, so larger values are capped; zero or negative shows no
        // labels.
        if (maxLabels > 4)
            maxLabels = 4;

        // Hide and detach all four first, so labels from an earlier bind of this view don't stay
        // visible or clickable.
        for (TextView label : labels) {
            label.setVisibility(View.GONE);
            label.setOnClickListener(null);
        }

        if (movement.getLabels() != null) {
            for (int i = 0; i < movement.getLabels().size() && i < maxLabels; i++) {
                Label l = movement.getLabels().get(i);
                labels[i].setText(l.getName());
                labels[i].setVisibility(View.VISIBLE);
                // The Label is kept as the tag so the shared listener can tell which one was
                // clicked.
                labels[i].setTag(l);
                labels[i].setOnClickListener(labelClickListener);
            }
        }
    }

    /**
     * Sums the ticket limits, e.g. 20 and 30 give 50. Any ticket without a positive limit makes
     * the result 0, as does a null or empty list.
     */
    public static int getTotalTicketCount(Movement movement) {
        int total = 0;
        if (movement.getTickets() != null && !movement.getTickets().isEmpty()) {
            for (MovementTicket ticket : movement.getTickets()) {
                if (ticket.getCountLimit() > 0) {
                    total += ticket.getCountLimit();
                } else {
                    return 0;
                }
            }
        }
        return total;
    }

    /**
     * 加载Image
     */
    public static void loadImageFromPath(Context context, ImageView imageView, String path,
                                         int useDefault, boolean enableCache) {
        if (!TextUtils.isEmpty(path)) {
            ImageLoaderHelper.setCacheEnabled(path, enableCache);
            if (useDefault >= 0) {
                ImageLoaderHelper.displayImage(context, imageView, path, ImageLoaderHelper.movementOptions[useDefault % 5]);
            }
        }
    }

}
