package com.zebra.android.bo;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share dialog: an app (its package and the activity that takes the share), a
 * label and an icon, or one of the dialog's own targets ("SYSTEM", "ZEBRA", the WeChat moments
 * entry) that carry only a package name and a type.
 */
public class ShareTarget {
    private String label;
    private Drawable icon;
    private String packageName;
    private String className;
    private int type;

    public ShareTarget() {
    }

    public ShareTarget(String label, Drawable icon, String packageName, String className) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
