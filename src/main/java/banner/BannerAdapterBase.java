package banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of a banner (a RollPagerView or ViewPager) built as plain views: a subclass creates the
 * view of each page in createView. notifyDataSetChanged rebuilds the pages in sight, so a change
 * of the data shows at once.
 */
public abstract class BannerAdapterBase extends PagerAdapter {

    /**
     * The view of the page at position, not yet attached to the container.
     */
    public abstract View createView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
