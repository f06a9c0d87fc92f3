/*
 * RecyclerView adapter that shows a row of class tabs, each with a name and an icon, and
 * highlights one tab in green with its selected icon. The highlight follows the attached
 * ViewPager's current page when a pager is set; otherwise it follows selectedClass, matched by id;
 * with neither, the colour and icon are left unchanged. A tap reports the class and its position
 * to the listener and then moves the pager to that page. Setting the pager or the selected class
 * does not rebind rows that are already shown.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zebra.android.R;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.util.ImageLoaderHelper;

import java.util.List;

public class ClassBannerAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    private final Activity activity;
    private final OnClassSelectedListener listener;
    private List<MovementClass> classes;
    private ViewPager viewPager;
    private MovementClass selectedClass;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only ClassViewHolder instances.
        bindBannerHolder((ClassViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBannerHolder(parent,viewType);
    }

    public interface OnClassSelectedListener {
        void onClassSelected(MovementClass aClass, int position);
    }

    public ClassBannerAdapter(Activity activity, List<MovementClass> classes,OnClassSelectedListener listener) {
        this.activity = activity;
        this.classes=classes;
        this.listener=listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public ClassViewHolder createBannerHolder(ViewGroup parent, int viewType) {
        View view= View.inflate(activity, R.layout.item_tab_class_banner,null);
        return new ClassViewHolder(view);
    }

    public void bindBannerHolder( ClassViewHolder holder,int position) {
        MovementClass mc=classes.get(position);
        holder.nameText.setText(mc.getName());
        // The class and its position are stored as tags so that the single shared click listener
        // can tell which tab was tapped. R.id.iv serves only as the tag key here.
        holder.rootView.setTag(mc);
        holder.rootView.setTag(R.id.iv,position);
        holder.rootView.setOnClickListener(this);
        // The pager takes precedence, so selectedClass is ignored whenever a pager is attached.
        if(viewPager!=null) {
            if (viewPager.getCurrentItem() == position) {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_green));
                ImageLoaderHelper.displayPlaceholderImage(activity, holder.iconView, mc.getSelectedIcon());
            } else {
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_black));
                ImageLoaderHelper.displayPlaceholderImage(activity, holder.iconView, mc.getIcon());
            }
        }else if(selectedClass!=null){

            MovementClass selectedClass=this.selectedClass;
                // Tabs are compared by id, so a different object with the same id still counts as
                // selected.
                if(classes.get(position).getId()==selectedClass.getId()){
                    holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_green));
                    ImageLoaderHelper.displayPlaceholderImage(activity, holder.iconView, mc.getSelectedIcon());
                } else {
                    holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_black));
                    ImageLoaderHelper.displayPlaceholderImage(activity, holder.iconView, mc.getIcon());
                }

        }
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    public void setSelectedClass(MovementClass movementClass) {
        this.selectedClass=movementClass;
    }

    @Override
    public void onClick(View v) {
        MovementClass item=(MovementClass)v.getTag();
        int position=(Integer)(v.getTag(R.id.iv));
        if(listener!=null){
            listener.onClassSelected(item,position);
        }
        // The listener hears of the selection before the pager moves. Without a pager the
        // highlight does not change here.
        if(viewPager!=null){
            viewPager.setCurrentItem(position);
        }
    }
}
