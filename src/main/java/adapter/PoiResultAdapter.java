package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.zebra.android.R;

import java.util.List;

/**
 * Rows of places (a map search or the places around a map point): the name, and the address
 * below it when there is one. The list is the caller's; notifyDataSetChanged after changing it.
 */
public class PoiResultAdapter extends BaseAdapter {

    private final Context context;
    private final List<PoiInfo> pois;

    public PoiResultAdapter(Context context, List<PoiInfo> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_poi, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiInfo poi = pois.get(position);
        holder.nameText.setText(poi.name);
        if (TextUtils.isEmpty(poi.address)) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(poi.address);
        }
        return convertView;
    }

    private static class ViewHolder {
        final TextView nameText;
        final TextView addressText;

        ViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.tv_name);
            addressText = (TextView) view.findViewById(R.id.tv_address);
        }
    }
}
