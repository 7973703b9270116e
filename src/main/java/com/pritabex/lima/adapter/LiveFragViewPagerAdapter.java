/*
 * Builds the ViewPager pages for the live map screen, one page per drive log entry, or a single
 * placeholder page while no data set has been given. Each page is inflated from one layout and put
 * into one of four states: an add-device prompt, a map of the entry's last position, a prompt to
 * set a location, or a sign-up or register notice chosen by whether a session id exists. When an
 * entry has coordinates, a map fragment is added into a container with a freshly generated id. The
 * fragment is kept in a keyed tag on the page so destroyItem can remove it again. Every button
 * shares the one click listener, and each carries its page position in a tag keyed by its own view
 * id so the listener can tell which entry was tapped.
 */
package com.pritabex.lima.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.fragment.MapViewFragment;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.entry.DriveLogEntry;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;

public class LiveFragViewPagerAdapter extends PagerAdapter {
    private Typeface typeface;
    private LayoutInflater layoutInflater;
    private MainActivity activity;
    private View.OnClickListener clickListener;
    private FragmentManager fragmentManager;
    /**
     * Null means no entries have been set yet, which getCount turns into a single placeholder
     * page.
     */
    private ArrayList<DriveLogEntry> dataSet;

    public LiveFragViewPagerAdapter(MainActivity activity, View.OnClickListener listener, FragmentManager manager) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        clickListener = listener;
        // May be null, in which case instantiateItem leaves the inflated fonts as they are.
        typeface = RuntimeEnv.getInstance(activity).getTypeface();
        fragmentManager = manager;
    }

    // ====================
    // Override Function
    // ====================
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only pages built for an entry with coordinates carry this tag; on every other page the
        // lookup gives null, the instanceof test fails and no transaction is made.
        Object mapFragment = ((View) object).getTag(R.id.frag_main_menu_live_map);
        if (mapFragment instanceof Fragment) {
            // Removing the map fragment keeps it from outliving its page; commit only schedules
            // the removal, so it runs after this method returns.
            this.activity.getSupportFragmentManager().beginTransaction().remove((Fragment) mapFragment).commit();
        }
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list still yields one page so the placeholder notice can show, while an empty
        // non-null list yields no pages at all.
        return (dataSet != null) ? dataSet.size() : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent because the page is added to the pager by hand at the end of
        // this method.
        View pageView = layoutInflater.inflate(R.layout.frag_main_menu_live_map_detail, null);

        TextView titleText = (TextView) pageView.findViewById(R.id.frag_main_menu_live_map_title);
        TextView dateText = (TextView) pageView.findViewById(R.id.frag_main_menu_live_map_date);
        LinearLayout liveMoreButton = (LinearLayout) pageView.findViewById(R.id.frag_main_menu_live_map_more_button);
        View liveView = pageView.findViewById(R.id.frag_main_menu_live_view);
        LinearLayout notiText = (LinearLayout) pageView.findViewById(R.id.frag_main_menu_live_noti_view);
        ImageView mapDefaultImage = (ImageView) pageView.findViewById(R.id.frag_main_menu_live_map_default);
        LinearLayout locationLayout = (LinearLayout) pageView.findViewById(R.id.frag_main_menu_live_location_view);
        FrameLayout frameLayout = (FrameLayout) pageView.findViewById(R.id.frag_main_menu_live_map);
        Button mapMoreBtn = (Button) pageView.findViewById(R.id.frag_main_menu_live_button);

        TextView notiTextView = (TextView) pageView.findViewById(R.id.frag_main_menu_live_noti_view_text);
        TextView notiSubTextView = (TextView) pageView.findViewById(R.id.frag_main_menu_live_noti_view_sub_text);
        TextView notiRegTextView = (TextView) pageView.findViewById(R.id.frag_main_menu_live_noti_view_regist_text);

        Button notiAvailableBtn = (Button) pageView.findViewById(R.id.frag_main_menu_live_noti_view_button);

        Button registerBtn = (Button) pageView.findViewById(R.id.frag_main_menu_live_regist_device_button);

        // These three sections start hidden, and each branch below turns on only the ones its
        // state needs.
        locationLayout.setVisibility(View.GONE);
        notiText.setVisibility(View.GONE);
        mapDefaultImage.setVisibility(View.GONE);

        if (dataSet != null) {
            DriveLogEntry entry = dataSet.get(position);

            // An entry whose "blackbox_regist" value is exactly "true" is shown as an add-device
            // prompt instead of its own data, with the live button disabled.
            if (TextUtils.equals(entry.getValue("blackbox_regist"), "true")) {
                titleText.setText("");
                dateText.setText("");
                mapDefaultImage.setVisibility(View.VISIBLE);
                notiText.setVisibility(View.VISIBLE);
                mapMoreBtn.setEnabled(false);
                notiTextView.setVisibility(View.VISIBLE);
                notiRegTextView.setVisibility(View.VISIBLE);
                notiAvailableBtn.setVisibility(View.GONE);

                registerBtn.setVisibility(View.VISIBLE);
                registerBtn.setOnClickListener(this.clickListener);

                notiTextView.setText(this.activity.getString(R.string.main_map_device_register_noti_add));
                notiRegTextView.setText(this.activity.getString(R.string.main_map_device_register_noti_add_2));
            } else {

                // The stored nickname is Base64 text; it is decoded to bytes and turned into a
                // String with the platform default charset, and malformed input makes
                // Base64.decode throw IllegalArgumentException.
                byte[] model = Base64.decode(entry.getValue("nickname"), Base64.DEFAULT);
                titleText.setText(new String(model));

                liveMoreButton.setOnClickListener(this.clickListener);
                // The position is stored under the button's own id as the key, so it does not
                // clash with the plain page tag set near the end.
                liveMoreButton.setTag(R.id.frag_main_menu_live_map_more_button, position);

                // The entry's model string is parsed into a model and its feature set; only models
                // that support remote streaming get an enabled, clickable live button.
                ModelFunction modelFunction = ModelFunction.getModelFunction(Enums.parseModel(this.dataSet.get(position).getValue("model")));
                if (modelFunction.supportsRemoteStreaming()) {
                    mapMoreBtn.setEnabled(true);
                    mapMoreBtn.setOnClickListener(this.clickListener);
                    mapMoreBtn.setTag(R.id.frag_main_menu_live_button, position);
                } else {
                    mapMoreBtn.setEnabled(false);
                }

                // Both lat and lng must be non-empty for a map; if either one is missing, the page
                // shows the default image and a button for setting a location instead.
                if (!TextUtils.isEmpty(entry.getValue("lat")) && !TextUtils.isEmpty(entry.getValue("lng"))) {
                    FrameLayout mapLayout = new FrameLayout(this.activity);
                    // Each page gets its own container id, so the fragment transaction finds this
                    // page's container and not another page's copy of the same layout.
                    mapLayout.setId(Util.generateViewId());

                    frameLayout.addView(mapLayout);

                    FragmentTransaction ft = this.activity.getSupportFragmentManager().beginTransaction();
                    MapViewFragment fragment = new MapViewFragment(this.dataSet.get(position));
                    ft.add(mapLayout.getId(), fragment);
                    // The commit runs later on the main thread, after this page has been added to
                    // the pager below, so the container is in the view hierarchy when the fragment
                    // is placed.
                    ft.commit();
                    // Kept so destroyItem can remove this exact fragment when the page goes away.
                    pageView.setTag(R.id.frag_main_menu_live_map, fragment);
                    // The stored value is parsed as "yyyyMMddHHmmss" and shown as "yyyy.MM.dd a
                    // hh:mm"; an empty result leaves the date text unchanged.
                    String dateTime = Util.convertToString(Util.convertToDate(entry.getValue("dateTime"), "yyyyMMddHHmmss"), "yyyy.MM.dd a hh:mm");
                    if (!TextUtils.isEmpty(dateTime)) {
                        dateText.setText(dateTime);
                    }

                    // Only pages that show a map make the live view clickable.
                    liveView.setOnClickListener(this.clickListener);
                    liveView.setTag(R.id.frag_main_menu_live_view, position);

                } else {
                    mapDefaultImage.setVisibility(View.VISIBLE);
                    locationLayout.setVisibility(View.VISIBLE);

                    // Looked up only here because only this branch needs the location button.
                    Button locationBtn = (Button) pageView.findViewById(R.id.frag_main_menu_live_location_view_button);
                    locationBtn.setTag(R.id.frag_main_menu_live_location_view_button, position);
                    locationBtn.setOnClickListener(this.clickListener);
                }
            }
        } else {
            // No data set: a placeholder with an empty title and date, the default image and a
            // disabled live button.
            titleText.setText("");
            dateText.setText("");
            mapDefaultImage.setVisibility(View.VISIBLE);
            notiText.setVisibility(View.VISIBLE);
            mapMoreBtn.setEnabled(false);

            // Without a session id, the notice offers sign-up through its own button and adds a
            // note on cloud-only support; with one, it shows the register-device button instead.
            if (TextUtils.isEmpty(RuntimeEnv.getInstance(DashcamApplication.getContext()).getSessionId())) {
                notiTextView.setVisibility(View.VISIBLE);
                notiAvailableBtn.setVisibility(View.VISIBLE);
                notiSubTextView.setVisibility(View.VISIBLE);

                notiTextView.setText(this.activity.getString(R.string.register_available_menu));
                notiAvailableBtn.setOnClickListener(this.clickListener);

                notiSubTextView.setText(this.activity.getString(R.string.main_map_only_cloud_support));
            } else {
                notiTextView.setVisibility(View.VISIBLE);
                notiSubTextView.setVisibility(View.VISIBLE);
                notiAvailableBtn.setVisibility(View.GONE);

                registerBtn.setVisibility(View.VISIBLE);
                registerBtn.setOnClickListener(this.clickListener);

                notiTextView.setText(this.activity.getString(R.string.main_map_device_register_noti));
                notiSubTextView.setText(this.activity.getString(R.string.main_map_device_register_noti_2));
            }
        }

        // The plain tag is stored apart from the keyed tags, so it does not overwrite the map
        // fragment reference.
        pageView.setTag(position);
        if (typeface != null) com.pritabex.lima.common.Util.applyTypefaceRecursive((FrameLayout) pageView, typeface);
        ((ViewPager) container).addView(pageView, 0);

        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself, so a reference comparison is enough to
        // match a view to its key.
        return view == obj;
    }

    // ============================
    // Custom Function
    // ============================
    public void setDataSet(ArrayList<DriveLogEntry> entries) {
        // The list is read directly on every getCount and instantiateItem call, so it must hold an
        // entry for each position below its size.
        dataSet = entries;
    }
}
