// Stand-in for com.jude:rollviewpager's OnItemClickListener (not served): told the position of
// the banner page that was tapped.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
