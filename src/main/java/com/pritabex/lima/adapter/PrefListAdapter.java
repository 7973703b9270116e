/*
 * Renders PrefListItem entries as settings rows. The item's view type picks one of three layouts:
 * an empty spacer, a push-alarm header or the standard preference row. In the standard row, the
 * type also decides whether a sub text, right text or lower text is shown. Check boxes and toggles
 * carry their item as a tag, so whatever handles their clicks can find it. Hotspot rows send taps
 * on their button image to the HotspotInfoListener with the item's id, SSID and password.
 * isEnabled follows each item's own flag, so disabled rows don't take list clicks.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.PrefListItem;

public class PrefListAdapter extends ArrayAdapter<PrefListItem> {
    private Context context;
    private LayoutInflater layoutInflater;
    private Typeface typeface = null;
    private HotspotInfoListener hotspotInfoListener;

    public PrefListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Nullable
    @Override
    public PrefListItem getItem(int position) {
        // May return null, as the annotation states.
        return super.getItem(position);
    }

    /**
     * Linear search over the adapter's items that returns the first whose id matches, or null if
     * none does.
     */
    public PrefListItem getItemById(int id) {
        for (int i = 0, l = getCount(); i < l; i++) {
            PrefListItem item = super.getItem(i);

            if (id == item.id) return item;
        }

        return null;
    }

    private class PrefViewHolder {
        public RelativeLayout itemLayout;
        public TextView mainText;
        public TextView subText;
        public TextView rightText;
        public TextView lowerText;
        public ImageView arrowView;
        public CheckBox checkBox;
        public ImageView toggleView;
        public View dividerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrefListItem item = getItem(position);

        // A new row is inflated on every call, so each field below starts from the layout's
        // defaults.
        View view = layoutInflater.inflate(R.layout.list_item_pref, parent, false);
        PrefViewHolder holder = new PrefViewHolder();
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.ll_item_record);
        holder.mainText = (TextView) view.findViewById(R.id.pref_main_text);
        holder.subText = (TextView) view.findViewById(R.id.pref_sub_text);
        holder.lowerText = (TextView) view.findViewById(R.id.pref_lower_text);
        holder.rightText = (TextView) view.findViewById(R.id.pref_sub_right_text);
        holder.arrowView = (ImageView) view.findViewById(R.id.pref_sub_arrow);
        holder.checkBox = (CheckBox) view.findViewById(R.id.pref_sub_checkbox);
        holder.toggleView = (ImageView) view.findViewById(R.id.pref_sub_toggle);

        holder.dividerView = view.findViewById(R.id.item_divide_line);

        view.setTag(holder);
        if (typeface != null) {
            Util.applyTypefaceRecursive((ViewGroup) view, typeface);
        }

        // The divider is hidden only for the lower-text item with id 1; spacer and header items
        // return before it would matter.
        if (item.mType == PrefListItem.ViewType.LOWER_TEXT && item.id == 1) {
            holder.dividerView.setVisibility(View.GONE);
        }

        // Spacer and header items use their own layouts and return before the standard row is
        // filled in.
        if (item.mType == PrefListItem.ViewType.EMPTY_ITEM)
            return layoutInflater.inflate(R.layout.list_empty_item_pref, parent, false);

        if (item.mType == PrefListItem.ViewType.PUSH_ALRAM_HEADER_ITEM) {
            View headerView = layoutInflater.inflate(R.layout.list_push_header_item_pref, parent, false);
            TextView textView = (TextView) headerView.findViewById(R.id.push_header_text);
            textView.setText(item.mMainText);

            if (typeface != null) {
                Util.applyTypefaceRecursive((ViewGroup) headerView, typeface);
            }

            return headerView;
        }

        holder.mainText.setText(item.mMainText);
        // The item's enabled flag is copied onto the row, the arrow and the sub text so they all
        // show the same state.
        holder.itemLayout.setEnabled(item.isEnabled());
        holder.arrowView.setEnabled(item.isEnabled());
        holder.subText.setEnabled(item.isEnabled());

        // Index 0 is the sub text, 1 the right text and 2 the lower text; types with no case
        // below, such as HOTSPOT_LIST, show none of the three.
        int visibleInfo[] = {View.GONE, View.GONE, View.GONE};

        switch (item.mType) {
            case MAIN_TEXT_ONLY:
                visibleInfo[0] = View.GONE;
                visibleInfo[1] = View.GONE;
                visibleInfo[2] = View.GONE;
                break;
            case LOWER_TEXT:
                visibleInfo[0] = View.GONE;
                visibleInfo[1] = View.GONE;
                visibleInfo[2] = View.VISIBLE;

                holder.lowerText.setText(item.mSubText);
                break;
            case DUALSAVE_COUNT:
                visibleInfo[0] = View.VISIBLE;
                visibleInfo[1] = View.GONE;
                visibleInfo[2] = View.GONE;

                holder.subText.setText(item.mSubText);
                break;
            case RIGHT_TEXT:
                visibleInfo[0] = View.GONE;
                visibleInfo[1] = View.VISIBLE;
                visibleInfo[2] = View.GONE;

                holder.rightText.setText(item.mSubText);
                break;
        }

        holder.subText.setVisibility(visibleInfo[0]);
        holder.rightText.setVisibility(visibleInfo[1]);
        holder.lowerText.setVisibility(visibleInfo[2]);

        holder.arrowView.setVisibility((item.mbShowArrow) ? View.VISIBLE : View.GONE);

        // A positive resource id replaces the arrow's background with the item's own button image.
        if (item.mButtonResId > 0) {
            holder.arrowView.setBackgroundResource(item.mButtonResId);
        }

        if (item.mType == PrefListItem.ViewType.HOTSPOT_LIST && item.mButtonResId > 0) {
            // The button image gets its own pressed state instead of copying the row's, since it
            // takes its own clicks.
            holder.arrowView.setDuplicateParentStateEnabled(false);
            // Copied into final locals for the listener, which therefore sees the values from this
            // bind.
            final String password = item.mHotspotPassword;
            final String ssid = item.mMainText;
            final int id = item.id;

            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hotspotInfoListener.onHotspotInfoClicked(id, ssid, password);
                }
            });
        }

        if (item.mbShowCheck) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isChecked());
            holder.checkBox.setTag(item);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (item.mbShowToggle) {
            holder.toggleView.setVisibility(View.VISIBLE);
            holder.toggleView.setSelected(item.isChecked());
            holder.toggleView.setTag(item);
        } else {
            holder.toggleView.setVisibility(View.GONE);
        }

        // Main text width: dual-save rows wrap their text, main-text-only rows with no arrow fill
        // the row, and every other row takes 80% of the screen width (for example, 1080 px gives
        // 864 px) and is set selected.
        if (item.mType == PrefListItem.ViewType.DUALSAVE_COUNT) {
            ViewGroup.LayoutParams params = holder.mainText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.mainText.setLayoutParams(params);
        } else if (item.mType == PrefListItem.ViewType.MAIN_TEXT_ONLY && !item.mbShowArrow) {
            ViewGroup.LayoutParams params = holder.mainText.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.mainText.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.mainText.getLayoutParams();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            params.width = (int) (metrics.widthPixels * 0.8f);
            holder.mainText.setLayoutParams(params);
            holder.mainText.setSelected(true);
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        PrefListItem item = getItem(position);
        // Disabled items make their rows ignore list clicks.
        return item.isEnabled();
    }

    /**
     * Needs to be set before a hotspot row's button is tapped, since the click handler calls the
     * listener directly.
     */
    public void setHotspotInfoClicklistener(HotspotInfoListener listener) {
        this.hotspotInfoListener = listener;
    }

    public interface HotspotInfoListener {
        void onHotspotInfoClicked(int id, String ssid, String password);
    }

    /**
     * Only rows inflated after this call get the typeface.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
