/*
 * Builds a home tab of movements with four sections: a paged grid of movement classes, a
 * horizontal recommended list, and paged rows of favorite and same-city-hot movements. Data comes
 * in through setClasses and the three setters that take a MovementPageListEntry. It is copied into
 * four final lists, and the adapters hold those same lists by reference. Each refresh method then
 * shows or hides its section and either creates its adapter or notifies it. Views exist only after
 * bindViews, so a non-empty refresh that builds an adapter needs bindViews to have run first, and
 * saveState and the constructor carry the lists across recreation through a Bundle.
 */
package com.zebra.android.ui.tab;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.MovementListActivity;
import com.zebra.android.movement.MovementRecyclerAdapter;
import com.zebra.android.movement.RecommendMovementListActivity;
import com.zebra.android.util.ImageLoaderHelper;

import banner.BannerAdapterBase;

import common.ScreenUtils;

import hk.taldazo.common.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import com.zebra.android.movement.CollectHelper;

class MovementHomeTab implements View.OnClickListener
{
    /**
     * Host activity, used for inflating rows, reading the screen width and starting other
     * activities.
     */
    private final Activity activity;

    /**
     * Passed on to MovementRecyclerAdapter when the recommended list's adapter is first built.
     */
    private session.Session session;

    /**
     * Suffix appended to every Bundle key, so saveState and the constructor must build identical
     * key strings.
     */
    private static final String RECYCLE_TAG = "MAIN_RECYCLE";

    /**
     * These four lists are never reassigned, only cleared and refilled, because each adapter keeps
     * a reference to the same instance and sees changes only through notifyDataSetChanged.
     */
    private final List<MovementClass> classes = new ArrayList<>();
    private final List<Movement> recommendMovements = new ArrayList<>();
    private final List<Movement> favoriteMovements = new ArrayList<>();
    private final List<Movement> cityHotMovements = new ArrayList<>();

    /**
     * Cells per page in each pager: 8 classes, 3 favorites and 4 city-hot movements, and each item
     * holder creates exactly that many cells.
     */
    private static final int GRID_ITEM_COUNT = 8;
    private static final int FAVORITE_ITEM_COUNT = 3;
    private static final int HOT_CITY_ITEM_COUNT = 4;

    private ClassGridAdapter classAdapter;
    private MovementRecyclerAdapter recommendAdapter;
    private FavoriteAdapter favoriteAdapter;
    private HotCityAdapter cityHotAdapter;

    private RecyclerView recommendList;
    private RollPagerView classPager;
    private RollPagerView favoritePager;
    private RollPagerView cityHotPager;
    private View favoriteSection;
    private View cityHotSection;
    private View recommendSection;

    private View recommendFrame;

    /**
     * One scale animation shared by every pulsed view; it is created lazily in startPulse and
     * cancelled from several places.
     */
    private ScaleAnimation pulseAnimation;

    /**
     * List that contains the tab; startPulse compares the pulsed view's visible area against its
     * visible area.
     */
    private ListView listView;

    /**
     * The only place the class adapter is created, and it is created even without saved state, so
     * setClasses can always notify it; the other three adapters wait for data.
     */
    MovementHomeTab(Activity activity, session.Session session, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.session = session;

        // A key that is missing leaves its list empty, because saveState writes nothing for an
        // empty list.
        if (savedInstanceState != null)
        {
            ArrayList<MovementClass> list = savedInstanceState.getParcelableArrayList("state_listdata" + RECYCLE_TAG);
            if (list != null)
            {
                classes.addAll(list);
            }

            ArrayList<Movement> list1 = savedInstanceState.getParcelableArrayList("state_listdata1" + RECYCLE_TAG);
            if (list1 != null)
            {
                recommendMovements.addAll(list1);
            }

            ArrayList<Movement> list2 = savedInstanceState.getParcelableArrayList("state_listdata2" + RECYCLE_TAG);
            if (list2 != null)
            {
                favoriteMovements.addAll(list2);
            }

            ArrayList<Movement> list3 = savedInstanceState.getParcelableArrayList("state_data3" + RECYCLE_TAG);
            if (list3 != null)
            {
                cityHotMovements.addAll(list3);
            }
        }

        // The adapter gets the classes list itself, not a copy, so the restored entries above are
        // already visible to it.
        classAdapter = new ClassGridAdapter(this.activity, classes);
    }

    /**
     * Writes each non-empty list under the same key the constructor reads. The casts work because
     * every field was created as an ArrayList. Empty lists are skipped, so they come back empty.
     */
    void saveState(final Bundle outState)
    {
        if (!classes.isEmpty())
        {
            outState.putParcelableArrayList("state_listdata" + RECYCLE_TAG, (ArrayList<? extends Parcelable>) classes);
        }
        if (!recommendMovements.isEmpty())
        {
            outState.putParcelableArrayList("state_listdata1" + RECYCLE_TAG, (ArrayList<? extends Parcelable>) recommendMovements);
        }
        if (!favoriteMovements.isEmpty())
        {
            outState.putParcelableArrayList("state_listdata2" + RECYCLE_TAG, (ArrayList<? extends Parcelable>) favoriteMovements);
        }
        if (!cityHotMovements.isEmpty())
        {
            outState.putParcelableArrayList("state_data3" + RECYCLE_TAG, (ArrayList<? extends Parcelable>) cityHotMovements);
        }
    }

    /**
     * Empties the three movement lists and re-renders them, which hides their sections until new
     * data is set; the class grid is left alone.
     */
    public void refresh()
    {
        recommendMovements.clear();
        refreshRecommend();

        favoriteMovements.clear();
        refreshFavorite();

        cityHotMovements.clear();
        refreshCityHot();

    }

    /**
     * Replaces the grid contents in place; classAdapter always exists after construction, so no
     * null check is needed here.
     */
    void setClasses(List<MovementClass> list)
    {
        classes.clear();
        classes.addAll(list);
        classAdapter.notifyDataSetChanged();
    }

    /**
     * Getting a page whose activity list is null has the same effect as an empty page: the list is
     * cleared and the section is hidden.
     */
    void setRecommendMovements(MovementPageListEntry page)
    {
        recommendMovements.clear();
        if (page.getActivities() != null)
        {
            recommendMovements.addAll(page.getActivities());
        }
        refreshRecommend();
    }

    void setFavoriteMovements(MovementPageListEntry page)
    {
        favoriteMovements.clear();
        if (page.getActivities() != null)
        {
            favoriteMovements.addAll(page.getActivities());
        }
        refreshFavorite();
    }

    void setCityHotMovements(MovementPageListEntry page)
    {
        cityHotMovements.clear();
        if (page.getActivities() != null)
        {
            cityHotMovements.addAll(page.getActivities());
        }
        refreshCityHot();
    }

    /**
     * Before bindViews the view fields are null, so the empty branch only touches what exists. The
     * non-empty branch uses recommendList directly to attach the adapter and to scroll, so it
     * relies on bindViews having run.
     */
    private void refreshRecommend()
    {
        if (recommendMovements.isEmpty())
        {
            if (recommendSection != null)
            {
                recommendSection.setVisibility(View.GONE);
            }
            if (recommendFrame != null)
            {
                recommendFrame.setVisibility(View.GONE);
            }

            if (recommendList != null)
            {
                recommendList.setVisibility(View.GONE);
            }

            // Notifying even when empty makes an existing adapter drop the rows it was showing
            // from the now-cleared list.
            if (recommendAdapter != null)
            {
                recommendAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (recommendSection != null)
            {
                recommendSection.setVisibility(View.VISIBLE);
            }
            if (recommendFrame != null)
            {
                recommendFrame.setVisibility(View.VISIBLE);
            }
            if (recommendList != null)
            {
                recommendList.setVisibility(View.VISIBLE);
            }
            // The adapter is built once and then reused, because it holds recommendMovements by
            // reference; the arguments true, true, 2 are passed to MovementRecyclerAdapter as
            // given.
            if (recommendAdapter == null)
            {
                recommendAdapter = new MovementRecyclerAdapter(activity, session, recommendMovements, true, true, 2);
                recommendList.setAdapter(recommendAdapter);
            }
            else
            {
                recommendAdapter.notifyDataSetChanged();
            }
            // Requests position Integer.MAX_VALUE / 2, which is 1073741823. Where the list
            // actually lands depends on the item count MovementRecyclerAdapter reports.
            recommendList.scrollToPosition(Integer.MAX_VALUE / 2);
        }
    }

    /**
     * Same pattern as refreshRecommend, for the favorite pager. The adapter is set only on the
     * first non-empty call, and later calls notify it.
     */
    private void refreshFavorite()
    {
        if (favoriteMovements.isEmpty())
        {
            if (favoriteSection != null)
            {
                favoriteSection.setVisibility(View.GONE);
            }
            if (favoritePager != null)
            {
                favoritePager.setVisibility(View.GONE);
            }
            if (favoriteAdapter != null)
            {
                favoriteAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (favoriteSection != null)
            {
                favoriteSection.setVisibility(View.VISIBLE);
            }
            if (favoritePager != null)
            {
                favoritePager.setVisibility(View.VISIBLE);
            }
            // This branch uses favoritePager without a null check, so non-empty favorites before
            // bindViews cannot be rendered.
            if (favoriteAdapter == null)
            {
                favoriteAdapter = new FavoriteAdapter(activity, favoriteMovements);
                favoritePager.setAdapter(favoriteAdapter);
            }
            else
            {
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern again for the same-city-hot pager; cityHotPager must already be bound when the
     * first non-empty data arrives.
     */
    private void refreshCityHot()
    {
        if (cityHotMovements.isEmpty())
        {
            if (cityHotSection != null)
            {
                cityHotSection.setVisibility(View.GONE);
            }
            if (cityHotPager != null)
            {
                cityHotPager.setVisibility(View.GONE);
            }
            if (cityHotAdapter != null)
            {
                cityHotAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            if (cityHotSection != null)
            {
                cityHotSection.setVisibility(View.VISIBLE);
            }
            if (cityHotPager != null)
            {
                cityHotPager.setVisibility(View.VISIBLE);
            }
            if (cityHotAdapter == null)
            {
                cityHotAdapter = new HotCityAdapter(activity, cityHotMovements);
                cityHotPager.setAdapter(cityHotAdapter);
            }
            else
            {
                cityHotAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up every section's views. It then calls each refresh method right after its views are
     * found, so data restored in the constructor or set before binding is shown at once.
     */
    void bindViews(final View fragmentView, final ListView listView)
    {
        this.listView = listView;

        classPager = (RollPagerView) fragmentView.findViewById(R.id.ll_class);

        int screenWidth = ScreenUtils.getScreenWidth(activity);
        // The class pager is as wide as the screen and its height keeps a 375:160 ratio. For a
        // 1080 px screen the height is 160 * 1080 / 375 = 172800 / 375 = 460 px after integer
        // division.
        LinearLayout.LayoutParams classLayoutParam = new LinearLayout.LayoutParams(screenWidth, 160 * screenWidth / 375);
        classPager.setLayoutParams(classLayoutParam);
        //设置播放时间间隔
        classPager.setPlayDelay(0);
        // The class adapter already exists from the constructor, so the grid is attached here
        // without checking for data, and getCount returns 0 when no classes are loaded.
        classPager.setAdapter(classAdapter);

        recommendSection = fragmentView.findViewById(R.id.rl_recommend);
        recommendFrame = fragmentView.findViewById(R.id.fl_recommend);
        fragmentView.findViewById(R.id.tv_recommend).setOnClickListener(this);

        recommendList = (RecyclerView) fragmentView.findViewById(R.id.recyclerview_recommend);
        // A horizontal LinearLayoutManager turns the recommended list into a side-scrolling strip.
        // The LinearSnapHelper settles it on the item nearest the center after a scroll or fling.
        recommendList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendList.setLayoutManager(linearLayoutManager);
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recommendList);
        // Called only after recommendList and its layout manager are set, so the adapter created
        // inside has a configured list to attach to.
        refreshRecommend();

        favoriteSection = fragmentView.findViewById(R.id.rl_favorite);
        fragmentView.findViewById(R.id.tv_favorite).setOnClickListener(this);

        favoritePager = (RollPagerView) fragmentView.findViewById(R.id.ll_favorite);
        favoritePager.setPlayDelay(0);
        refreshFavorite();

        cityHotSection = fragmentView.findViewById(R.id.rl_cityhot);
        fragmentView.findViewById(R.id.tv_cityhot).setOnClickListener(this);
        cityHotPager = (RollPagerView) fragmentView.findViewById(R.id.ll_cityhot);
        cityHotPager.setPlayDelay(0);
        refreshCityHot();
    }

    /**
     * The three section titles registered in bindViews each open MovementListActivity with their
     * own list type; any other id is ignored.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.tv_recommend)
        {
            MovementListActivity.startWithType(activity, MovementListActivity.TYPE_ZEBRA_RECOMMEND);
        }
        else if (id == R.id.tv_favorite)
        {
            MovementListActivity.startWithType(activity, MovementListActivity.TYPE_GUESS_FAVORITE);
        }
        else if (id == R.id.tv_cityhot)
        {
            MovementListActivity.startWithType(activity, MovementListActivity.TYPE_SAME_CITY_HOT);
        }
    }

    /**
     * Tracks whether a gesture actually moved the strip horizontally (dx != 0). Only then does
     * settling to idle run the center-item lookup, and it resets the flag so a later tap that does
     * not move does nothing.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        boolean scrolled = false;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            LogUtil.verbose("OnScrollListener", "dx=" + dx);
            if (dx != 0)
            {
                scrolled = true;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtil.verbose("OnScrollListener", "newState=" + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolled)
            {
                scrolled = false;
                //获取中间的view
                LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
                int lastPos=linearLayoutManager.findLastVisibleItemPosition();
                int firstPos=linearLayoutManager.findFirstVisibleItemPosition();
                // Midpoint of the visible range, rounded down: with items 4 to 7 visible, 4 + (7 -
                // 4) / 2 = 5.
                int centerPos=firstPos+(lastPos-firstPos)/2;
                View centerView=linearLayoutManager.findViewByPosition(centerPos);
                if (centerView != null && centerView instanceof RelativeLayout)
                {
                }
            }
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            {
                if (pulseAnimation != null)
                {
                    try
                    {
                        pulseAnimation.cancel();
                    } catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Pulses a view only when it and the list both have a visible area on screen, and the view's
     * visible bottom lies above the list's visible bottom.
     */
    private void startPulse(View view)
    {
        Rect rect = new Rect();
        Rect listRect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect) && listView.getGlobalVisibleRect(listRect);
        if (visible)
        {
            if (rect.bottom < listRect.bottom)
            {
                if (pulseAnimation == null)
                {
                    // Scales from 99.5% to 101% around the view's own center, linearly, over 300
                    // ms. The single instance is reused for every later pulse.
                    pulseAnimation = new ScaleAnimation(0.995f, 1.01f, 0.995f, 1.01f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    pulseAnimation.setInterpolator(new LinearInterpolator());
                    pulseAnimation.setDuration(300);
                }
                // Because the instance is shared, a pulse that is still running is cancelled and
                // reset first, so the new view starts from the animation's beginning.
                if (pulseAnimation.hasStarted())
                {
                    try
                    {
                        pulseAnimation.cancel();
                        pulseAnimation.reset();
                    } catch (Throwable throwable)
                    {
                        throwable.printStackTrace();
                    }
                }
                // Animation calls here and in cancelPulse catch any Throwable and only print it,
                // so a failing animation never propagates to the caller.
                try
                {
                    view.startAnimation(pulseAnimation);
                } catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the shared pulse if one was ever created; the event argument is not read.
     */
    public void cancelPulse(MotionEvent event)
    {
        if (pulseAnimation != null)
        {
            try
            {
                pulseAnimation.cancel();
            } catch (Throwable throwable)
            {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Re-renders whatever adapters exist without changing the lists or section visibility. This is
     * useful after items were changed in place; the class grid is not included.
     */
    public void refreshAll()
    {
        if (recommendAdapter != null)
        {
            recommendAdapter.notifyDataSetChanged();
        }
        if (favoriteAdapter != null)
        {
            favoriteAdapter.notifyDataSetChanged();
        }
        if (cityHotAdapter != null)
        {
            cityHotAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies the collected flag and collection count from the given movement onto each section's
     * copy with the same id. The given instance itself is skipped, since it already holds those
     * values. Each loop stops at its first match, so only one entry per list is updated, and only
     * that section's adapter is notified.
     */
    public void updateMovement(Movement movement, int mvPos)
    {
        for (Movement mv: recommendMovements)
        {
            if (mv != movement && mv.getId().equals(movement.getId()))
            {
                mv.setCollected(movement.isCollected());
                mv.setCollectionTimes(movement.getCollectionTimes());
                if (recommendAdapter != null)
                {
                    recommendAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        for (Movement mv: favoriteMovements)
        {
            if (mv != movement && mv.getId().equals(movement.getId()))
            {
                mv.setCollected(movement.isCollected());
                mv.setCollectionTimes(movement.getCollectionTimes());
                if (favoriteAdapter != null)
                {
                    favoriteAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        for (Movement mv: cityHotMovements)
        {
            if (mv != movement && mv.getId().equals(movement.getId()))
            {
                mv.setCollected(movement.isCollected());
                mv.setCollectionTimes(movement.getCollectionTimes());
                if (cityHotAdapter != null)
                {
                    cityHotAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Pages the class list into grids of GRID_ITEM_COUNT cells. Each cell is tagged with its
     * MovementClass, and a click opens RecommendMovementListActivity for that class together with
     * the full class list.
     */
    private static class ClassGridAdapter extends BannerAdapterBase implements View.OnClickListener
    {
        private final Activity activity;
        /**
         * Each page row is forced to the full screen width, which is computed once here.
         */
        private final TableLayout.LayoutParams cellParams;
        private List<MovementClass> classes;

        public ClassGridAdapter(Activity activity, List<MovementClass> movements) {
            this.activity = activity;
            this.classes = movements;
            int screenWidth = ScreenUtils.getScreenWidth(activity);
            cellParams = new TableLayout.LayoutParams(screenWidth,
                    TableLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public View createView(ViewGroup container, int position) {
            View row = View.inflate(activity, R.layout.item_movement_class_grid, null);
            row.setLayoutParams(cellParams);
            ClassGridHolder itemHolder = new ClassGridHolder(row);

            for (int i = 0; i < GRID_ITEM_COUNT; i++)
            {
                itemHolder.itemViews[i].setOnClickListener(this);
            }

            bindRow(itemHolder, position);

            return row;
        }

        private void bindRow(ClassGridHolder holder, int position)
        {
            // The page index wraps modulo (size + 1) / 8 + 1. With 10 classes that is 11 / 8 + 1 =
            // 2, so position 3 maps to page 1. That page covers p = 8 to 15, of which only 8 and 9
            // exist, so k ends at 2.
            int page = position % ((classes.size() + 1) / GRID_ITEM_COUNT + 1);

            int i = 0;
            int k = 0;
            for (i = 0; i < GRID_ITEM_COUNT; i++)
            {
                // Candidate indices rise with i, so the bound cells always form a prefix of length
                // k. Hiding from k onward therefore covers exactly the unbound cells.
                int p = page * GRID_ITEM_COUNT + i;
                if (p < classes.size())
                {
                    k++;
                    MovementClass type = classes.get(p);
                    holder.titleViews[i].setText(type.getName());
                    ImageLoaderHelper.displayPlaceholderImage(activity, holder.iconViews[i], type.getIconUrl());
                    holder.itemViews[i].setTag(type);
                    holder.itemViews[i].setVisibility(View.VISIBLE);
                }
            }
            if (k < GRID_ITEM_COUNT)
            {
                for (i=k; i<GRID_ITEM_COUNT; i++)
                {
                    // INVISIBLE, unlike GONE, keeps the hidden cells' space, so a partly filled
                    // last page keeps the same grid layout. Clearing the tag removes the class
                    // left from an earlier binding.
                    holder.itemViews[i].setVisibility(View.INVISIBLE);
                    holder.itemViews[i].setTag(null);
                }
            }
        }


        @Override
        public int getCount() {
            int lines = classes.size()/GRID_ITEM_COUNT;
            if (classes.size() % GRID_ITEM_COUNT != 0)
            {
                return lines + 1;
            }
            return lines;
        }

        @Override
        public void onClick(View v) {
            MovementClass type = (MovementClass) v.getTag();
            RecommendMovementListActivity.start(activity, type, classes);
        }
    }

    /**
     * Resolves the eight cells in the grid layout, view1 to view8, plus each cell's title and
     * icon. Array index i matches cell i in bindRow.
     */
    private static class ClassGridHolder extends RecyclerView.ViewHolder {
        private View[] itemViews = new View[GRID_ITEM_COUNT];
        private TextView[] titleViews = new TextView[GRID_ITEM_COUNT];
        private ImageView[] iconViews = new ImageView[GRID_ITEM_COUNT];
        View rootView;

        ClassGridHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            itemViews[0] = rootView.findViewById(R.id.view1);
            itemViews[1] = rootView.findViewById(R.id.view2);
            itemViews[2] = rootView.findViewById(R.id.view3);
            itemViews[3] = rootView.findViewById(R.id.view4);
            itemViews[4] = rootView.findViewById(R.id.view5);
            itemViews[5] = rootView.findViewById(R.id.view6);
            itemViews[6] = rootView.findViewById(R.id.view7);
            itemViews[7] = rootView.findViewById(R.id.view8);
            for (int i = 0; i < GRID_ITEM_COUNT; i++) {
                titleViews[i] = (TextView) itemViews[i].findViewById(R.id.tv_title);
                iconViews[i] = (ImageView) itemViews[i].findViewById(R.id.iv_icon);
            }
        }
    }

    /**
     * Pages the favorite movements FAVORITE_ITEM_COUNT per row and renders each cell through
     * MovementRecyclerAdapter.bindItemView. It registers itself as the cells' click listener,
     * inheriting click handling from CollectHelper.CollectClickAdapter.
     */
    private static class FavoriteAdapter extends CollectHelper.CollectClickAdapter
    {
        private final Activity activity;
        private final TableLayout.LayoutParams rowParams;
        private List<Movement> movements;

        public FavoriteAdapter(Activity activity, List<Movement> movements) {
            super(activity);

            this.activity = activity;
            this.movements = movements;

            int screenWidth = ScreenUtils.getScreenWidth(activity);
            rowParams = new TableLayout.LayoutParams(screenWidth,
                    TableLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public View createView(ViewGroup container, int position) {
            View row = View.inflate(activity, R.layout.item_movement_favorite, null);
            row.setLayoutParams(rowParams);
            FavoriteItemHolder itemHolder = new FavoriteItemHolder(row);

            for (int i = 0; i < FAVORITE_ITEM_COUNT; i++)
            {
                itemHolder.itemViews[i].setOnClickListener(this);
            }

            bindItems(itemHolder, position);

            return row;
        }

        private void bindItems(FavoriteItemHolder itemHolder, int pos)
        {
            int i = 0;
            int k = 0;
            for (i = 0; i < FAVORITE_ITEM_COUNT; i++)
            {
                // Page pos covers indices pos * 3 to pos * 3 + 2. With 7 movements, page 2 binds
                // only index 6, so k = 1 and cells 1 and 2 are hidden.
                int p = pos * FAVORITE_ITEM_COUNT + i;
                if (p < movements.size())
                {
                    k++;
                    Movement movement = movements.get(p);
                    itemHolder.itemViews[i].setTag(movement);
                    itemHolder.itemViews[i].setVisibility(View.VISIBLE);
                    // The page position pos, not the item index p, is passed as the position
                    // argument; this adapter serves as the click listener, and true and 3 go
                    // through to bindItemView as given.
                    MovementRecyclerAdapter.bindItemView(activity, itemHolder.itemHolders[i], pos, movement, this, true, 3);
                }
            }
            if (k < FAVORITE_ITEM_COUNT)
            {
                for (i=k; i<FAVORITE_ITEM_COUNT; i++)
                {
                    itemHolder.itemViews[i].setTag(null);
                    itemHolder.itemViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }


        @Override
        public int getCount() {
            int lines = movements.size()/FAVORITE_ITEM_COUNT;
            if (movements.size() % FAVORITE_ITEM_COUNT != 0)
            {
                return lines + 1;
            }
            return lines;
        }

        @Override
        protected void onExtraClick(View v) {
            Movement movement = (Movement) v.getTag();
            MovementActivity.launch(activity, movement);
        }
    }

    /**
     * Holds the three favorite cells and wraps each in a
     * MovementRecyclerAdapter.MovementItemHolder, so the shared bindItemView can fill them; the
     * wrappers get null as their second argument.
     */
    private static class FavoriteItemHolder {
        private View[] itemViews = new View[FAVORITE_ITEM_COUNT];
        private MovementRecyclerAdapter.MovementItemHolder[] itemHolders = new MovementRecyclerAdapter.MovementItemHolder[FAVORITE_ITEM_COUNT];
        View rootView;

        FavoriteItemHolder(View itemView) {
            rootView = itemView;
            itemViews[0] = rootView.findViewById(R.id.view1);
            itemViews[1] = rootView.findViewById(R.id.view2);
            itemViews[2] = rootView.findViewById(R.id.view3);

            for (int i = 0; i < FAVORITE_ITEM_COUNT; i++) {
                itemHolders[i] = new MovementRecyclerAdapter.MovementItemHolder(itemViews[i], null);
            }
        }

    }

    /**
     * Same paging scheme as FavoriteAdapter but with HOT_CITY_ITEM_COUNT cells per row, and this
     * adapter leaves the inflated row without explicit layout params.
     */
    private static class HotCityAdapter extends CollectHelper.CollectClickAdapter {
        private final Activity activity;
        private List<Movement> movements;

        public HotCityAdapter(Activity activity, List<Movement> movements) {
            super(activity);

            this.activity = activity;
            this.movements = movements;
        }

        @Override
        public View createView(ViewGroup container, int position) {
            View row = View.inflate(activity, R.layout.item_movement_hotcity, null);
            HotCityItemHolder itemHolder = new HotCityItemHolder(row);

            for (int i = 0; i < HOT_CITY_ITEM_COUNT; i++)
            {
                itemHolder.itemViews[i].setOnClickListener(this);
            }

            bindItems(itemHolder, position);

            return row;
        }

        private void bindItems(HotCityItemHolder itemHolder, int pos)
        {
            int i = 0;
            int k = 0;
            for (i = 0; i < HOT_CITY_ITEM_COUNT; i++)
            {
                // Page pos covers indices pos * 4 to pos * 4 + 3. With 6 movements, page 1 binds
                // indices 4 and 5, so k = 2 and cells 2 and 3 are hidden.
                int p = pos * HOT_CITY_ITEM_COUNT + i;
                if (p < movements.size())
                {
                    k++;
                    Movement movement = movements.get(p);
                    itemHolder.itemViews[i].setTag(movement);
                    itemHolder.itemViews[i].setVisibility(View.VISIBLE);
                    // Uses the same shared binder as the favorite row, with 0 instead of 3 as the
                    // last argument.
                    MovementRecyclerAdapter.bindItemView(activity, itemHolder.itemHolders[i], pos, movement, this, true, 0);
                }
            }
            if (k < HOT_CITY_ITEM_COUNT)
            {
                for (i=k; i<HOT_CITY_ITEM_COUNT; i++)
                {
                    itemHolder.itemViews[i].setTag(null);
                    itemHolder.itemViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }


        @Override
        public int getCount() {
            int lines = movements.size()/HOT_CITY_ITEM_COUNT;
            if (movements.size() % HOT_CITY_ITEM_COUNT != 0)
            {
                return lines + 1;
            }
            return lines;
        }

        @Override
        protected void onExtraClick(View v) {
            Movement movement = (Movement) v.getTag();
            MovementActivity.launch(activity, movement);
        }
    }

    /**
     * Resolves the four city-hot cells, view1 to view4, and wraps each in a MovementItemHolder for
     * bindItemView, with cell index matching i in bindItems.
     */
    private static class HotCityItemHolder {
        private View[] itemViews = new View[HOT_CITY_ITEM_COUNT];
        private MovementRecyclerAdapter.MovementItemHolder[] itemHolders = new MovementRecyclerAdapter.MovementItemHolder[HOT_CITY_ITEM_COUNT];
        View rootView;

        HotCityItemHolder(View itemView) {
            rootView = itemView;
            itemViews[0] = rootView.findViewById(R.id.view1);
            itemViews[1] = rootView.findViewById(R.id.view2);
            itemViews[2] = rootView.findViewById(R.id.view3);
            itemViews[3] = rootView.findViewById(R.id.view4);

            for (int i = 0; i < HOT_CITY_ITEM_COUNT; i++) {
                itemHolders[i] = new MovementRecyclerAdapter.MovementItemHolder(itemViews[i], null);
            }
        }

    }
}
