package com.zebra.android.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Label;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.bo.MovementClassListEntry;
import com.zebra.android.bo.ParentLabel;
import com.zebra.android.view.LabelsView;

import app.account.SessionManager;
import app.api.ActivityApi;
import app.http.RequestResult;
import common.ScreenUtils;
import executor.BackgroundExecutor;
import session.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks labels out of label groups: the group names in a LabelsView, the labels of the group on
 * show below them, at most a set count of labels (four unless set). A tap on a label picks or
 * drops it.
 * <p>
 * In class mode (DiscoverFragment's filter) the groups are the city's movement classes, each with
 * the labels of the parent label of the same id; one class is picked at a time, and picking a
 * label of another class drops the labels of the class picked before. Otherwise (LabelActivity's
 * interests) the groups are the parent labels, and labels of every group may be picked together.
 * <p>
 * The groups load on onCreate without a saved state; onSaveInstanceState and onCreate keep the
 * groups and the choice across a recreation.
 */
public class MovementLabelPicker {

    public interface OnClassSelectedListener {
        void onClassSelected(MovementClass clazz);
    }

    public interface OnClassesLoadedListener {
        void onClassesLoaded(List<MovementClass> classes);
    }

    private static final String STATE_CLASSES = "label_picker_classes";
    private static final String STATE_GROUPS = "label_picker_groups";
    private static final String STATE_SELECTED = "label_picker_selected";
    private static final String STATE_CLASS = "label_picker_class";
    private static final String STATE_SHOWN = "label_picker_shown";
    private static final String STATE_CHANGED = "label_picker_changed";

    private final Activity activity;
    private final boolean classMode;
    private final OnClassSelectedListener classSelectedListener;
    private final OnClassesLoadedListener classesLoadedListener;

    /** The groups as classes, in the order shown. */
    private final List<MovementClass> classes = new ArrayList<MovementClass>();
    /** The parent labels, which hold each group's labels. */
    private final List<ParentLabel> groups = new ArrayList<ParentLabel>();
    private final List<Label> selectedLabels = new ArrayList<Label>();
    private int selectedClassId;
    private int shownIndex;
    private int maxSelectCount = 4;
    private boolean changed;

    private LinearLayout labelsContainer;
    private LabelsView classView;
    private LabelsView labelsView;
    private LoadTask loadTask;

    /**
     * Class mode when classMode is true.
     */
    public MovementLabelPicker(Activity activity, boolean classMode, OnClassSelectedListener classSelectedListener,
                               OnClassesLoadedListener classesLoadedListener) {
        this.activity = activity;
        this.classMode = classMode;
        this.classSelectedListener = classSelectedListener;
        this.classesLoadedListener = classesLoadedListener;
    }

    /**
     * Starts with the given labels picked.
     */
    public MovementLabelPicker(Activity activity, List<Label> selected, boolean classMode,
                               OnClassSelectedListener classSelectedListener) {
        this(activity, classMode, classSelectedListener, null);
        if (selected != null) {
            selectedLabels.addAll(selected);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_GROUPS)) {
            List<MovementClass> savedClasses = savedInstanceState.getParcelableArrayList(STATE_CLASSES);
            List<ParentLabel> savedGroups = savedInstanceState.getParcelableArrayList(STATE_GROUPS);
            List<Label> savedSelected = savedInstanceState.getParcelableArrayList(STATE_SELECTED);
            classes.clear();
            groups.clear();
            selectedLabels.clear();
            if (savedClasses != null) {
                classes.addAll(savedClasses);
            }
            if (savedGroups != null) {
                groups.addAll(savedGroups);
            }
            if (savedSelected != null) {
                selectedLabels.addAll(savedSelected);
            }
            selectedClassId = savedInstanceState.getInt(STATE_CLASS);
            shownIndex = savedInstanceState.getInt(STATE_SHOWN);
            changed = savedInstanceState.getBoolean(STATE_CHANGED);
            updateViews();
        } else if (loadTask == null) {
            loadTask = new LoadTask();
            loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList(STATE_CLASSES, new ArrayList<Parcelable>(classes));
        outState.putParcelableArrayList(STATE_GROUPS, new ArrayList<Parcelable>(groups));
        outState.putParcelableArrayList(STATE_SELECTED, new ArrayList<Parcelable>(selectedLabels));
        outState.putInt(STATE_CLASS, selectedClassId);
        outState.putInt(STATE_SHOWN, shownIndex);
        outState.putBoolean(STATE_CHANGED, changed);
    }

    /**
     * The groups, as classes; empty until they have loaded.
     */
    public List<MovementClass> getParentLabels() {
        return classes;
    }

    /**
     * The group names go into classView, the labels of the group on show into labelsContainer.
     */
    public void bindViews(LinearLayout labelsContainer, LabelsView classView) {
        this.labelsContainer = labelsContainer;
        this.classView = classView;
        classView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(View label, String labelText, int position) {
                onGroupClicked(position);
            }
        });
        labelsView = new LabelsView(activity);
        labelsContainer.removeAllViews();
        labelsContainer.addView(labelsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        labelsView.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(View label, String labelText, int position) {
                onLabelClicked(position);
            }
        });
        updateViews();
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    /**
     * The picked class's id, 0 for none (class mode only).
     */
    public int getSelectedClassId() {
        return selectedClassId;
    }

    /**
     * The picked labels' ids joined with commas, such as "3,7,12"; "" for none.
     */
    public String getSelectedLabelIds() {
        StringBuilder ids = new StringBuilder();
        for (Label label : selectedLabels) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(label.getId());
        }
        return ids.toString();
    }

    public List<Label> getSelectedLabels() {
        return new ArrayList<Label>(selectedLabels);
    }

    /**
     * Drops the picked class and labels; the groups stay, the first on show.
     */
    public void reset() {
        selectedClassId = 0;
        selectedLabels.clear();
        shownIndex = 0;
        updateViews();
    }

    /**
     * Whether the choice changed since the flag was last cleared.
     */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    private void onGroupClicked(int position) {
        if (position < 0 || position >= classes.size()) {
            return;
        }
        shownIndex = position;
        if (classMode) {
            MovementClass clazz = classes.get(position);
            if (clazz.getId() != selectedClassId) {
                selectedClassId = clazz.getId();
                selectedLabels.clear();
                changed = true;
            }
            if (classSelectedListener != null) {
                classSelectedListener.onClassSelected(clazz);
            }
        }
        updateViews();
    }

    private void onLabelClicked(int position) {
        List<Label> shown = shownLabels();
        if (position < 0 || position >= shown.size()) {
            return;
        }
        Label label = shown.get(position);
        int index = indexOf(selectedLabels, label);
        if (index >= 0) {
            selectedLabels.remove(index);
        } else {
            if (classMode && classes.get(shownIndex).getId() != selectedClassId) {
                // A label of another class: that class becomes the picked one.
                onGroupClicked(shownIndex);
            }
            if (selectedLabels.size() >= maxSelectCount) {
                ScreenUtils.showToast(activity, activity.getString(R.string.label_max_count, maxSelectCount));
                return;
            }
            selectedLabels.add(label);
        }
        changed = true;
        updateViews();
    }

    private List<Label> shownLabels() {
        if (shownIndex < 0 || shownIndex >= classes.size()) {
            return new ArrayList<Label>();
        }
        int groupId = classes.get(shownIndex).getId();
        for (ParentLabel group : groups) {
            if (group.getId() == groupId && group.getLabelList() != null) {
                return group.getLabelList();
            }
        }
        return new ArrayList<Label>();
    }

    private static int indexOf(List<Label> labels, Label label) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getId() == label.getId()) {
                return i;
            }
        }
        return -1;
    }

    private void updateViews() {
        if (classView == null) {
            return;
        }
        List<String> names = new ArrayList<String>();
        for (MovementClass clazz : classes) {
            names.add(clazz.getName());
        }
        classView.setLabels(names);
        for (int i = 0; i < classView.getChildCount(); i++) {
            boolean picked = classMode ? classes.get(i).getId() == selectedClassId : i == shownIndex;
            styleItem(classView.getChildAt(i), picked);
        }
        List<Label> shown = shownLabels();
        List<String> labelNames = new ArrayList<String>();
        for (Label label : shown) {
            labelNames.add(label.getName());
        }
        labelsView.setLabels(labelNames);
        for (int i = 0; i < labelsView.getChildCount(); i++) {
            styleItem(labelsView.getChildAt(i), indexOf(selectedLabels, shown.get(i)) >= 0);
        }
    }

    private void styleItem(View item, boolean picked) {
        item.setBackgroundResource(R.drawable.bg_label_picker_item);
        if (item instanceof TextView) {
            ((TextView) item).setTextColor(activity.getResources().getColorStateList(R.color.text_label_picker_item));
        }
        item.setSelected(picked);
    }

    /**
     * Fills the groups. In class mode they are the city's classes (the cached list when the server
     * can't be reached); the labels come from the parent labels.
     */
    private class LoadTask extends AsyncTask<Void, Void, Object[]> {

        @Override
        protected Object[] doInBackground(Void... params) {
            List<MovementClass> loadedClasses = null;
            if (classMode) {
                Session session = SessionManager.getSession(activity);
                City city = session.getCity();
                int cityId = city != null ? city.getCityId() : 0;
                RequestResult classResult = ActivityApi.getActivityClassList(activity, cityId);
                if (classResult == null || !classResult.isSuccess()) {
                    classResult = ActivityApi.loadActivityClassList(activity, cityId);
                }
                if (classResult != null && classResult.isSuccess() && classResult.getData() instanceof MovementClassListEntry) {
                    loadedClasses = ((MovementClassListEntry) classResult.getData()).getMovementClasses();
                }
            }
            List<ParentLabel> loadedGroups = null;
            RequestResult labelResult = ActivityApi.loadParentLabelList(activity);
            if (labelResult != null && labelResult.isSuccess() && labelResult.getData() instanceof List) {
                loadedGroups = new ArrayList<ParentLabel>();
                for (Object item : (List<?>) labelResult.getData()) {
                    if (item instanceof ParentLabel) {
                        loadedGroups.add((ParentLabel) item);
                    }
                }
            }
            return new Object[] { loadedClasses, loadedGroups };
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] loaded) {
            loadTask = null;
            if (activity.isFinishing()) {
                return;
            }
            groups.clear();
            if (loaded[1] != null) {
                groups.addAll((List<ParentLabel>) loaded[1]);
            }
            classes.clear();
            if (classMode) {
                if (loaded[0] != null) {
                    classes.addAll((List<MovementClass>) loaded[0]);
                }
            } else {
                for (ParentLabel group : groups) {
                    classes.add(toClass(group));
                }
            }
            updateViews();
            if (classesLoadedListener != null) {
                classesLoadedListener.onClassesLoaded(classes);
            }
        }
    }

    private static MovementClass toClass(ParentLabel group) {
        MovementClass clazz = new MovementClass();
        try {
            JSONObject json = new JSONObject();
            json.put("id", group.getId());
            json.put("name", group.getName());
            clazz.readFromJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }
}
