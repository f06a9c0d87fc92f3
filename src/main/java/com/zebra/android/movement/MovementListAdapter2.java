/*
 * Turns a list of movements into rows in one of two layouts, chosen once by mode. MODE_RECOMMEND
 * uses item_movement_recommend with a fixed 2:1 full-width image; any other mode uses
 * item_movement_collect. Rows are recycled through ViewHolder. The static bind methods fill the
 * title, collect count, collect button, message text, cover image and price. The adapter itself is
 * passed as the collect click listener, and onExtraClick handles portrait clicks by opening the
 * publisher's profile.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.account.SessionManager;
import app.account.SessionManager2;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.util.ImageLoaderHelper;
import session.Session;

import java.util.List;
import com.zebra.android.util.MovementViewHelper;

public class MovementListAdapter2 extends CollectHelper.CollectBaseAdapter {

    /**
     * Any mode other than MODE_RECOMMEND, MODE_COLLECT included, gets the collect layout.
     */
    public static final int MODE_RECOMMEND = 1;
    public static final int MODE_COLLECT = 2;

    public static class ViewHolder {

        TextView titleText;
        TextView messageText;
        TextView feeText;
        ImageView image;
        public TextView collectCountText;
        public View collectLayout;
        ImageView collectIcon;

        /**
         * One holder class serves both layouts: the title falls back from tv_title to tv_theme
         * when the layout has no tv_title. imageParams is non-null only for the recommend layout,
         * so collect rows keep their image size from the layout.
         */
        public ViewHolder(View view, FrameLayout.LayoutParams imageParams) {
            titleText = (TextView) view.findViewById(R.id.tv_title);
            if (titleText == null) {
                titleText = (TextView) view.findViewById(R.id.tv_theme);
            }
            messageText = (TextView) view.findViewById(R.id.tv_movement_msg);
            feeText = (TextView) view.findViewById(R.id.tv_fee);
            image = (ImageView) view.findViewById(R.id.iv);
            collectCountText = (TextView) view.findViewById(R.id.tv_collect);
            collectLayout = view.findViewById(R.id.ll_collect);
            collectIcon = (ImageView) view.findViewById(R.id.iv_collect);

            // 推荐界面
            if (imageParams != null) {
                image.setLayoutParams(imageParams);
            }
        }

    }

    private final Activity activity;
    private final Session session;
    private ListView listView;
    private final List<Movement> movements;
    private final FrameLayout.LayoutParams imageParams;
    private int mode;

    public MovementListAdapter2(Activity activity, Session session, ListView listView, List<Movement> movements, int mode) {
        super(activity);
        this.activity = activity;
        this.session = session;
        this.movements = movements;
        this.listView = listView;
        int screenWidth = common.ScreenUtils.getScreenWidth(activity);
        // The image spans the screen width at a 352:176 (2:1) ratio. A 1080px screen gives 1080 ×
        // 176 / 352 = 540px high.
        imageParams = new FrameLayout.LayoutParams(screenWidth, screenWidth * 176 / 352);
        this.mode = mode;
    }
    
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Static and public, taking the activity and listener as arguments, so it reads no adapter
     * state. position and isVariete affect only how the image is requested.
     */
    public static void bindRecommendItem(Activity activity, int position, ViewHolder holder, Movement movement, View.OnClickListener listener, boolean isVariete) {
    	
        holder.titleText.setText(movement.getTitle());
        holder.collectCountText.setText(String.valueOf(movement.getCollectionTimes()));
        // Signed-in users see the filled or empty icon and get a clickable collect area tagged
        // with the movement. Signed-out users always see the empty icon, and the tag and listener
        // are cleared so a recycled row cannot keep the previous row's click target.
        if (SessionManager2.hasUser(SessionManager.getSession(activity))) {
            if (movement.isCollected()) {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_down);
            } else {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            }
            holder.collectLayout.setTag(movement);
            holder.collectLayout.setOnClickListener(listener);
        } else {
            holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            holder.collectLayout.setTag(null);
            holder.collectLayout.setOnClickListener(null);
        }
        holder.messageText.setText(MovementViewHelper.buildDetailText(activity, movement));
        String imgUrl = ImageLoaderHelper.appendSizeSuffix(movement.getHomeImgUrl(), isVariete);
        ImageLoaderHelper.displayMovementFallback(activity, holder.image, imgUrl, position);
        
        Spanned text = com.zebra.android.util.MovementViewHelper.getStyledPrice(activity, movement);
        holder.feeText.setText(text);
    }
    
    /**
     * Identical to bindRecommendItem, except that the message line comes from buildSummaryText
     * instead of buildDetailText.
     */
    public static void bindCollectItem(Activity activity, int position, ViewHolder holder, Movement movement, View.OnClickListener listener, boolean isVariete) {
        holder.titleText.setText(movement.getTitle());
        holder.collectCountText.setText(String.valueOf(movement.getCollectionTimes()));
        if (SessionManager2.hasUser(SessionManager.getSession(activity))) {
            if (movement.isCollected()) {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_down);
            } else {
                holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            }
            holder.collectLayout.setTag(movement);
            holder.collectLayout.setOnClickListener(listener);
        } else {
            holder.collectIcon.setImageResource(R.drawable.icon_collect_up);
            holder.collectLayout.setTag(null);
            holder.collectLayout.setOnClickListener(null);
        }
        holder.messageText.setText(MovementViewHelper.buildSummaryText(activity, movement));
        String imgUrl = ImageLoaderHelper.appendSizeSuffix(movement.getHomeImgUrl(), isVariete);
        ImageLoaderHelper.displayMovementFallback(activity, holder.image, imgUrl, position);
        
        holder.feeText.setText(MovementViewHelper.getStyledPrice(activity, movement));
    }
    

    @Override
    protected void onExtraClick(View v) {

    	// Only the portrait view is handled here; any other id falls through to the empty default.
    	switch(v.getId()){
        case R.id.iv_portrait:
            // The movement is read from the view's tag under R.id.iv_portrait. The profile opens
            // only when the publisher user id is non-empty.
            Movement movement = (Movement) v.getTag(R.id.iv_portrait);
            if(!TextUtils.isEmpty(movement.getPublisherUserId())){
            	SessionManager.openUserProfile(activity, session, movement.getPublisherUserId(), movement.getPublisherName());
            }
            break;
            default:break;
        }
    }

    @Override
    public int getCount() {
        return movements.size();
    }

    @Override
    public Object getItem(int position) {
        return movements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mode is fixed at construction, so every row uses the same layout and a recycled view
        // always holds a ViewHolder for that layout.
        return mode == MODE_RECOMMEND ? getRecommendView(position, convertView, parent) : getCollectView(position, convertView, parent);
    }

    private View getRecommendView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(activity, R.layout.item_movement_recommend, null);
            holder = new ViewHolder(view, imageParams);
            // The holder is stored in the view's plain tag; the collect area's own tag holds the
            // movement instead.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Recommend rows request the image with isVariete false, while collect rows pass true.
        bindRecommendItem(activity, position, holder, (Movement) getItem(position), this, false);
        return view;
    }

    private View getCollectView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(activity, R.layout.item_movement_collect, null);
            holder = new ViewHolder(view, null);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindCollectItem(activity, position, holder, (Movement) getItem(position), this, true);
        return view;
    }

}
