/*
 * Binds activity cards into a RecyclerView, optionally as an endless carousel that repeats the
 * list. createHolder inflates one of two layouts, sizes the cover through shared layout params and
 * stores the holder in the view's keyed tag. bindHolder then looks up the movement, tags the item
 * view with it and delegates to the static bindItemView, which other list code can also reach
 * through bindView. copyHolderState copies what one bound card shows onto another view without
 * rebinding. Card clicks reach onExtraClick through the item view tag, and collect changes come
 * back through onCollectChanged, which updates the movement and redraws.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CollectionStatus;
import com.zebra.android.bo.Movement;
import com.zebra.android.util.DateTextFormatter;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import common.ScreenUtils;

import java.util.List;
import com.zebra.android.util.MovementViewHelper;

public class MovementRecyclerAdapter extends CollectHelper.CollectRecyclerAdapter {
    public static final int VIEW_TYPE_DEFAULT = 0;
    public static final int VIEW_TYPE_SMALL = 1;
    public static final int VIEW_TYPE_LARGE = 2;
    public static final int VIEW_TYPE_GRID = 3;
    /**
     * Kept by reference and read on every bind, so a caller's changes show after a notify call.
     */
    private final List<Movement> movements;
    private final FrameLayout.LayoutParams cardParams;
    /**
     * When true, the adapter reports Integer.MAX_VALUE items and wraps positions onto the list.
     */
    private final boolean infinite;
    /**
     * Passed to ImageLoaderHelper.appendSizeSuffix to choose the size suffix of the cover image
     * URL.
     */
    private final boolean compact;
    /**
     * Fixed at construction; createHolder reads this instead of the viewType argument it receives.
     */
    private final int viewType;
    private final Activity activity;
    private final Session session;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MovementViewHolder movementViewHolder = (MovementViewHolder) holder;
        bindHolder(movementViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MovementRecyclerAdapter(Activity activity, Session session, List<Movement> movements, boolean infinite, int viewType) {
        this(activity, session, movements, infinite, false, viewType);
    }

    public MovementRecyclerAdapter(Activity activity, Session session, List<Movement> movements, boolean infinite, boolean compact, int viewType) {
        super(activity);
        this.activity = activity;
        this.session = session;
        this.movements = movements;
        this.infinite = infinite;
        this.compact = compact;
        this.viewType = viewType;
        // The cover is half the screen wide with a 4:3 shape; on a 1080-pixel-wide screen that is
        // 540 by 405, with integer division dropping any remainder.
        int imageWidth = ScreenUtils.getScreenWidth(this.activity) / 2;
        int imageHeight = imageWidth * 3 / 4;
        cardParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public MovementViewHolder createHolder(ViewGroup parent, int viewType) {
        final View itemView;
        // VIEW_TYPE_SMALL selects the same-type layout; every other type uses the small recommend
        // layout.
        int layoutId = this.viewType == VIEW_TYPE_SMALL ? R.layout.item_movement_same_typel : R.layout.item_movement_recommend_small;
        itemView = View.inflate(this.activity, layoutId, null);
        MovementItemHolder holder = new MovementItemHolder(itemView, cardParams);
        // The holder is stored under a layout-id key so copyHolderState can find it, leaving the
        // plain tag free for the movement set in bindHolder.
        itemView.setTag(R.layout.item_movement_recommend_small, holder);
        // The adapter itself handles item clicks; onExtraClick reads the movement back from the
        // item view tag.
        itemView.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(MovementViewHolder holder, int position) {
        Movement movement = getMovement(position);
        // set tag
        holder.itemView.setTag(movement);
        // Passes 0 as the view type, which takes the date-range branch of bindItemView.
        bindItemView(activity, (MovementItemHolder) holder, position, movement, this, this.compact, 0);
    }

    public static void bindView(Activity activity, View convertView, int position, Movement movement, View.OnClickListener listener, boolean compact) {
        // Builds a throwaway holder with no cover params, so the cover keeps the size from its
        // layout.
        bindItemView(activity, new MovementItemHolder(convertView, null), position, movement, listener, compact, 0);
    }


    /**
     * Static, so any card view can be filled without this adapter; the caller's listener also
     * receives collect-button clicks.
     */
    public static void bindItemView(Activity activity, MovementItemHolder holder, int position, Movement movement, View.OnClickListener listener,
                                    boolean compact, int viewType) {
        // title
        holder.titleView.setText(movement.getTitle());
        String imgUrl = ImageLoaderHelper.appendSizeSuffix(movement.getHomeImgUrl(), compact);
        // cover
        ImageLoaderHelper.displayMovementFallback(activity, holder.coverView, imgUrl, position);
        // activity type
        if (!TextUtils.isEmpty(movement.getActivityClassName())) {
            holder.typeView.setText(movement.getActivityClassName());
            holder.typeView.setVisibility(View.VISIBLE);
        } else {
            holder.typeView.setVisibility(View.GONE);
        }
        // Grid cards show a summary text; every other type shows the start-to-end period.
        if (viewType == VIEW_TYPE_GRID) {
            holder.messageView.setText(MovementViewHelper.buildSummaryText(activity, movement));
        } else {
            String dateRange = DateTextFormatter.formatPeriodAuto(activity, movement.getStartTime(), movement.getEndTime());
            holder.messageView.setText(dateRange);
        }

        holder.collectCountView.setText(String.valueOf(movement.getCollectionTimes()));
        // collected
        Session session = SessionManager.getSession(activity);
        if (SessionManager2.hasUser(session)) {
            if (movement.isCollected()) {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_down);
            } else {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            }
            holder.collectLayout.setTag(movement);
        } else {
            holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            holder.collectLayout.setTag(null);
        }
        holder.collectLayout.setOnClickListener(listener);

        Spanned text = MovementViewHelper.getStyledPrice(activity, movement);
        holder.feeView.setText(text);
    }

    /**
     * Reuses views that are already bound instead of reloading data; a missing holder on either
     * side is created and tagged first.
     */
    public static void copyHolderState(Activity activity, View src, View dst, View.OnClickListener listener) {
        MovementItemHolder holderDst = (MovementItemHolder) dst.getTag(R.layout.item_movement_recommend_small);
        if (holderDst == null) {
            holderDst = new MovementItemHolder(dst, null);
            dst.setTag(R.layout.item_movement_recommend_small, holderDst);
        }
        MovementItemHolder holderSrc = (MovementItemHolder) src.getTag(R.layout.item_movement_recommend_small);
        if (holderSrc == null) {
            holderSrc = new MovementItemHolder(src, null);
            src.setTag(R.layout.item_movement_recommend_small, holderSrc);
        }
        // title
        holderDst.titleView.setText(holderSrc.titleView.getText());
        // Reuses the source drawable, so no image load is started for the destination.
        holderDst.coverView.setImageDrawable(holderSrc.coverView.getDrawable());
        // activity type
        holderDst.typeView.setText(holderSrc.typeView.getText());
        holderDst.typeView.setVisibility(holderSrc.typeView.getVisibility());
        holderDst.messageView.setText(holderSrc.messageView.getText());
        // collect count
        holderDst.collectCountView.setText(holderSrc.collectCountView.getText());
        // collected
        holderDst.collectIcon.setImageDrawable(holderSrc.collectIcon.getDrawable());
        holderDst.collectLayout.setTag(holderSrc.collectLayout.getTag());
        Session session = SessionManager.getSession(activity);
        // Mirrors bindItemView: the collect click is wired only while a user is signed in.
        if (SessionManager2.hasUser(session)) {
            holderDst.collectLayout.setOnClickListener(listener);
        } else {
            holderDst.collectLayout.setOnClickListener(null);
        }
        // price
        holderDst.feeView.setText(holderSrc.feeView.getText());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so in endless mode the same movement gets a different id at each
        // repeat.
        return position;
    }

    public Movement getMovement(int position) {
        // Endless positions wrap; with 5 movements, position 12 maps to index 2. An empty list
        // never gets here, because getItemCount then reports 0.
        if (infinite) {
            position = position % movements.size();
            return movements.get(position);
        } else {
            return movements.get(position);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list reports 0 even in endless mode, which keeps getMovement from taking a
        // modulo by zero.
        if (infinite && !movements.isEmpty()) {
            return Integer.MAX_VALUE;
        } else {
            return movements.size();
        }
    }

    @Override
    protected void onExtraClick(View v) {
        Movement movement = (Movement) v.getTag();
        MovementActivity.launch(activity, movement);
    }

    @Override
    public void onCollectChanged(Movement movement, int pos, CollectionStatus result) {
        // Copies the server's collected flag and count onto the shared movement and redraws every
        // row, since in endless mode one movement can appear at many positions.
        movement.setCollected(result.isCollected());
        movement.setCollectionTimes(result.getCollectionTimes());
        notifyDataSetChanged();
    }

    /**
     * Common base type shared by createHolder and bindHolder.
     */
    public static abstract class MovementViewHolder extends RecyclerView.ViewHolder {


        public MovementViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MovementItemHolder extends MovementViewHolder {
        TextView titleView;
        TextView typeView;
        TextView collectCountView;
        public ImageView coverView;
        TextView feeView;
        TextView messageView;
        View collectLayout;
        ImageView collectIcon;


        /**
         * Finds each subview once. The cover gets the given params only when they are non-null, so
         * bindView and copyHolderState keep the layout's own size.
         */
        public MovementItemHolder(View view, ViewGroup.LayoutParams layoutParams) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            if (titleView == null) {
                // 活动卡片title view id 为 tv_theme
                titleView = (TextView) view.findViewById(R.id.tv_theme);
            }
            typeView = (TextView) view.findViewById(R.id.tv_type);
            collectCountView = (TextView) view.findViewById(R.id.tv_collect);
            coverView = (ImageView) view.findViewById(R.id.iv);
            if (layoutParams != null) {
                coverView.setLayoutParams(layoutParams);
            }
            feeView = (TextView) view.findViewById(R.id.tv_fee);
            messageView = (TextView) view.findViewById(R.id.tv_movement_msg);
            collectLayout = view.findViewById(R.id.ll_collect);
            collectIcon = (ImageView) view.findViewById(R.id.iv_collect);
        }
    }
}
