package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.NotificationListAdapter;
import com.pritabex.lima.data.NotificationItem;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

/**
 * Shows a notification list and opens a detail screen chosen by each item's type; the list content
 * is rebuilt on every resume.
 */
public class MainMenuNotificationFrag extends MachLinkFragment implements AdapterView.OnItemClickListener {

    private final String tag = "MainMenuNotificationFrag";

    private ListView listView;
    private NotificationListAdapter adapter;

    /**
     * Replaces the adapter's data with a fixed set of four entries; the adapter must already
     * exist, so this only works after onCreateView has run.
     */
    private void populateNotifications() {
        ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();

        // sample entries for the list view
        {
            NotificationItem notification0 = new NotificationItem();
            // Type 0 and 1 both lead to CarLocationFrag and type 2 to FirmwareDownloadFrag in
            // onItemClick, so the type values set here decide where a tap goes.
            notification0.setType(0);
            notification0.setModel("F770");
            notification0.setTitle("설정 구역에 진입했습니다.");
            notification0.setSubTitle("가상시 예시구 샘플동 100 반경 3km");
            notification0.setDate("2016.04.30 PM 04:15");
            items.add(notification0);

            NotificationItem notification1 = new NotificationItem();
            notification1.setType(0);
            notification1.setModel("F770");
            notification1.setTitle("설정 구역에 진입했습니다.");
            notification1.setSubTitle("가상시 예시구 샘플동 100 반경 3km");
            notification1.setDate("2016.04.30 PM 04:15");
            items.add(notification1);

            NotificationItem notification2 = new NotificationItem();
            notification2.setType(1);
            notification2.setModel("F770");
            notification2.setTitle("설정 구역을 이탈했습니다.");
            notification2.setSubTitle("가상시 예시구 샘플동 100 반경 3km");
            notification2.setDate("2016.04.30 PM 04:15");
            items.add(notification2);

            NotificationItem notification3 = new NotificationItem();
            notification3.setType(2);
            notification3.setModel("F770");
            notification3.setTitle("최신 펌웨어가 업데이트 되었습니다.");
            notification3.setSubTitle("v.3.2.6");
            notification3.setDate("2016.04.30 PM 04:15");
            items.add(notification3);
        }
        adapter.setData(items);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * @return Return the View for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.frag_main_menu_notification, container, false);

        listView = (ListView)view.findViewById(R.id.notification_listview);
        listView.setOnItemClickListener(this);

        // The adapter is created here before onResume fills it, so populateNotifications never
        // sees a null adapter in the normal lifecycle.
        adapter = new NotificationListAdapter(mActivity);
        listView.setAdapter(adapter);

        mActivity.applyTypefaceRecursive((ViewGroup) view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(tag, "onItemClick("+position+")");

        // Guards against a click arriving before the view and adapter are created.
        if(adapter == null) return;
        NotificationItem item = adapter.getItem(position);
        if (item == null) return;

        MachLinkFragment fragment = null;
        // Any type other than 0, 1 or 2 leaves fragment null, so the tap is only logged and
        // nothing opens.
        switch(item.getType()) {
            case 0: case 1:
                fragment = new CarLocationFrag();
                Bundle bundle = new Bundle();
                bundle.putString("uuid", item.getBlackboxUUID());
                fragment.setArguments(bundle);
                break;
            case 2:
                fragment = new FirmwareDownloadFrag();
                break;
        }
        if (fragment != null) {
            mActivity.stackFragment(fragment);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTitlebar.setTitle(R.string.menu_notification);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);

        // Runs on every resume, so returning from a detail screen resets the list to the same four
        // entries.
        populateNotifications();
    }
}
