/*
 * Supplies the grid cells for one page of an expression picker. The type selects which id array in
 * ExpressionResources is shown and the page selects a window into it: 21 entries per page for
 * types 0 and 3, and 8 for type 2. getCount, getItem, getItemId and getView all map a cell
 * position to the flat index page × page size + position, and getView shows the resource at that
 * index in a recycled ImageView.
 */
package com.zebra.android.xmpp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.util.ImageLoaderHelper;

public class ExpressionAdapter extends BaseAdapter {
	private final String adapterName = "ExpressionListAdapter";
	private final Context context;
	/**
	 * itemsPerRow is the page size getView uses: 8 for type 2 and 21 for every other type, fixed
	 * at construction.
	 */
	private int itemsPerRow=0,page,type;

	public ExpressionAdapter(Context context, int type,
                             int page) {
		super();
		this.context = context;
		this.page = page;
		this.type = type;
		if(type==2)
		{
			itemsPerRow=8;
		}
		else
		{
			itemsPerRow=21;
		}
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Earlier pages are full. For example, if page 2 is the last page and the array holds 50 ids,
	 * the count is 50 − 2 × 21 = 8. Pages past the last page of types 0 and 2, and any type other
	 * than 0, 2 or 3, give 0 cells.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (type == 0) {
			if (page <= ExpressionResources.EXPRESSION_LAST_PAGE) {
				if (page < ExpressionResources.EXPRESSION_LAST_PAGE) {
					count = 21;
				} else {
					count = ExpressionResources.EXPRESSION_IDS.length - page * 21;
					if (count == 0) {
						count = 21;
					}
				}
			}
		} else if (type == 3) {
			if (page < ExpressionResources.EXTRA_LAST_PAGE) {
				count = 21;
			} else {
				count = ExpressionResources.EXTRA_EXPRESSION_IDS.length - page * 21;
				if (count == 0) {
					count = 21;
				}
			}
		} else if (type == 2) {

			if (page <= ExpressionResources.HOTAPP_LAST_PAGE) {
				if (page < ExpressionResources.HOTAPP_LAST_PAGE) {
					count = 8;
				} else {
					count = ExpressionResources.HOTAPP_EXPRESSION_IDS.length - page * 8;
				}
			}
		}

		return count;
	}

	/**
	 * Returns the drawable resource id at the flat index as an Integer, or null for a type other
	 * than 0, 2 or 3.
	 */
	@Override
	public Object getItem(int position) {

		Integer expressionId = null;
		if (type == 0) {
			int pos = page * 21 + position;
			expressionId = ExpressionResources.EXPRESSION_IDS[pos];
		} else if (type == 3) {
			int pos = page * 21 + position;
			expressionId = ExpressionResources.EXTRA_EXPRESSION_IDS[pos];
		} else if (type == 2) {
			int pos = page * 8 + position;
			expressionId = ExpressionResources.HOTAPP_EXPRESSION_IDS[pos];
		}
		return expressionId;
	}

	@Override
	public long getItemId(int position) {
		if (type == 2) {
			return page * 8 + position;
		}

		return page * 21 + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// New cells use a layout chosen by type and cache their ImageView in a ViewHolder tag, so
		// recycled cells skip the lookup.
		if (convertView == null) {
			if (type == 2) {
				view = View.inflate(
						context,
						R.layout.chat_hotapp_expression,
						null);
			} else {
				view = View.inflate(context, R.layout.chat_singleexpression, null);
			}

			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.image);
			view.setTag(holder);
		} else {
			view = convertView;
		}

		int pos = page * itemsPerRow + position;
		int bitmapResId = 0;
		if (type == 0) {
			bitmapResId = ExpressionResources.EXPRESSION_IDS[pos];
		} else if (type == 3) {
			bitmapResId = ExpressionResources.EXTRA_EXPRESSION_IDS[pos];
		} else if (type == 2) {

			bitmapResId = ExpressionResources.HOTAPP_EXPRESSION_IDS[pos];
		}

		ViewHolder viewHolder = (ViewHolder) view.getTag();
		ImageView image = viewHolder.image;
		// Type 2 images go through ImageLoaderHelper; the others are set directly from the
		// resource id.
		if (type == 2) {
			ImageLoaderHelper.displayRgbResource(context, image, bitmapResId);
		} else {
			image.setImageResource(bitmapResId);
		}

		return view;
	}

	public static class ViewHolder {
		// 表情图标
		ImageView image;
	}

}
