/*
 * Shows notification items in a list, one row per item. New items get their own background and
 * badge, and each row gets an icon chosen by the item's numeric type. Rows are reused through a
 * private holder stored in the row's tag, so binding skips the child lookups. The data list and
 * typeface are set from outside. The typeface is applied only when a row is first inflated, so it
 * has to be set before rows are created to reach them.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.NotificationItem;

import java.util.ArrayList;

public class NotificationListAdapter extends BaseAdapter {
    private final String tag = NotificationListAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<NotificationItem> dataSet;
    private Typeface typeface = null;

    public NotificationListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return dataSet != null ? dataSet.size() : 0;
    }

    @Override
    public NotificationItem getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return (dataSet != null && dataSet.size() > position) ? dataSet.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        NotificationViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attach set to false lets the layout params be built for the
            // list without adding the row to it.
            convertView = inflater.inflate(R.layout.list_item_notification, parent, false);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new NotificationViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            holder.subTitleText = (TextView) convertView.findViewById(R.id.item_subtitle);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_date);
            holder.modelText = (TextView) convertView.findViewById(R.id.item_model);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.item_badge);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_icon);

            // The else branch below depends on this tag to get the holder back from a reused row.
            convertView.setTag(holder);

            // Only freshly inflated rows get the typeface; rows already created keep their fonts
            // if it is set later.
            if (typeface != null) {
                Util.applyTypefaceRecursive((ViewGroup) convertView, typeface);
            }
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (NotificationViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        final NotificationItem item = getItem(position);
        // A missing item leaves the row as it was, unbound.
        if (item == null) {
            return convertView;
        }

        holder.titleText.setText(item.getTitle());
        holder.subTitleText.setText(item.getSubTitle());
        holder.dateText.setText(item.getDate());
        holder.modelText.setText(item.getModel());

        // Both branches set the background and the badge, so a reused row never keeps the new-item
        // look from another position.
        if (item.getIsNew()) {
            convertView.setBackgroundResource(R.drawable.selector_new_list_bg);
            holder.badgeView.setImageResource(R.drawable.icon_new);

        } else {
            convertView.setBackgroundResource(R.drawable.selector_list_bg);
            holder.badgeView.setImageResource(R.drawable.icon_name);
        }

        int notiImageRes = 0;

        // Types 0 and 1 share the spot icon and type 2 uses the download icon; any other type
        // leaves notiImageRes at 0.
        switch (item.getType()) {
            case 0:
            case 1:
                notiImageRes = R.drawable.noti_spot;
                break;
            case 2:
                notiImageRes = R.drawable.noti_download;
                break;
        }

        // Zero means no matching type, and the icon view then keeps whatever image it already had.
        if (notiImageRes > 0) {
            holder.iconView.setImageResource(notiImageRes);
        }

        return convertView;
    }

    public void setData(ArrayList<NotificationItem> dataSet) {
        // The list is used as given and read again on every getCount and getItem call.
        this.dataSet = dataSet;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Caches one row's child views so getView can bind them without searching the row again.
     */
    private class NotificationViewHolder {
        public TextView titleText;
        public TextView subTitleText;
        public TextView dateText;
        public TextView modelText;
        public ImageView badgeView;
        public ImageView iconView;
    }
}
