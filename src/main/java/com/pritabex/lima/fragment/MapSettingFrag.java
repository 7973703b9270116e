/*
 * Shows the settings screen for one registered blackbox: a list whose rows rename the device or
 * open cloud video, geofence and service-usage screens, plus a button that deletes the device. The
 * uuid and nickname come from the fragment arguments, and once the activity exists a detail
 * request fetches the current nickname and model. Detail, rename and delete requests all go
 * through RequestHelper with this fragment as listener. onListCompleted tells the replies apart by
 * worker class and updates the title and list, or after a delete removes local notification rows
 * and pops the back stack. Rename and delete requests are sent only from their confirmation
 * dialogs.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.adapter.MapSettingListAdapter;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.EditTextDialog;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxGetEntry;
import com.pritabex.lima.network.entry.BlackboxUUIDEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxDeleteWorker;
import com.pritabex.lima.network.worker.BlackboxGetWorker;
import com.pritabex.lima.network.worker.BlackboxModifyWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapSettingFrag extends MachLinkFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IContentListListener {

    private static final String TAG = MapSettingFrag.class.getSimpleName();
    /**
     * Argument keys; onCreateView and onActivityCreated read the same strings as literals rather
     * than through these constants.
     */
    public static final String INTENT_KEY_NICKNAME = "nickname";
    public static final String INTENT_KEY_MODELNAME = "modelname";

    private ListView listView;
    private MapSettingListAdapter adapter;
    private Button deleteButton;
    /**
     * Row positions of the list, used as case labels in onItemClick. Final ints with constant
     * initializers are compile-time constants, which case labels require. The order must match the
     * string arrays given to the adapter.
     */
    private final int itemDeviceName = 0, itemCloudVideo = itemDeviceName+1, itemGeoFence = itemDeviceName + 2, itemServiceUsage = itemDeviceName + 3;
    private final int itemDefault = itemDeviceName;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; it is handed to every RequestHelper call.
     */
    private Handler handler = new Handler();

    /**
     * Server-side id of the device, set from the arguments in onActivityCreated. It is sent as
     * "uuid" in every request and in the arguments of every screen this one opens.
     */
    private String blackboxUuid = "";
    /**
     * Decoded display name, replaced by the detail reply and by a successful rename. It serves as
     * the title and as the edit dialog's starting text.
     */
    private String nickname = "";
    private String modelName = "";
    /**
     * Body entries of the last detail reply; only the first entry is read.
     */
    private ArrayList<BlackboxGetEntry> blackboxInfo = null;

    @Override
    public void onClick(View view) {
        if(view == deleteButton){
            // Deletion is requested only from the confirmation dialog's second button, never
            // directly from the click.
            showMessageDialog(MESSAGE_DIALOG_TYPE_2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_list_button_layout, container, false);
        listView = rootView.findViewById(R.id.frag_list_button_listview);
        listView.setOnItemClickListener(this);
        adapter = new MapSettingListAdapter();
        // The model name decides which row array the list shows: models with remote streaming get
        // map_setting_list, others get map_setting_list_before.
        modelName = getArguments().getString("modelname");
        ModelFunction modelfunction = ModelFunction.getModelFunction(Enums.parseModel(modelName));
        if(modelfunction.supportsRemoteStreaming() == true) {
            adapter.setDataSet(DashcamApplication.getContext().getResources().getStringArray(R.array.map_setting_list));
        } else {
            adapter.setDataSet(DashcamApplication.getContext().getResources().getStringArray(R.array.map_setting_list_before));
        }
        
        listView.setAdapter(adapter);

        deleteButton = rootView.findViewById(R.id.frag_list_button_button);
        deleteButton.setText(getString(R.string.device_delete));
        deleteButton.setOnClickListener(this);

        mActivity.applyTypefaceRecursive((ViewGroup) rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The clicked position i is compared with the row constants, and positions outside 0 to 3
     * match no case and do nothing. Each opened screen gets the uuid under "uuid"; the cloud-video
     * and service-usage screens also get the model under "model".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle;
        Fragment nextFragment;
        switch (i) {
            case itemDeviceName:
                showEditDialog();
                break;
            case itemCloudVideo:
                bundle = new Bundle();
                bundle.putString("uuid", blackboxUuid);
                bundle.putString("model", modelName);
                nextFragment = new CloudVideoFrag();
                nextFragment.setArguments(bundle);
                mActivity.stackFragment(nextFragment);
                break;
            case itemGeoFence:
                bundle = new Bundle();
                bundle.putString("uuid",blackboxUuid);
                nextFragment = new GeoFenceSettingFrag();
                nextFragment.setArguments(bundle);
                mActivity.stackFragment(nextFragment);
                break;
            case itemServiceUsage:
                bundle = new Bundle();
                bundle.putString("uuid", blackboxUuid);
                bundle.putString("model", modelName);
                nextFragment = new ServiceUsageInformationFrag();
                nextFragment.setArguments(bundle);
                mActivity.stackFragment(nextFragment);
                break;
        }
    }

    // Removes the local database rows of the deleted blackbox.
    private void deleteLocalBlackbox() {
        DatabaseManager databaseManager = DatabaseManager.getSingleton(getContext());
        // The filter quotes the uuid with sqlEscapeString, so a value such as ab'c becomes 'ab''c'
        // inside the condition.
        ArrayList<HashMap<String, String>> blackboxHistoryItem = databaseManager.requestDataBase(RequestTypeDb.readNotification,"blackbox_uuid == " + DatabaseUtils.sqlEscapeString(String.valueOf(blackboxUuid)));

        // A null result ends the method here, without deleting.
        if(blackboxHistoryItem == null || blackboxHistoryItem.size()<0)
        {
            return;
        }
        // The delete goes through a BlackboxUUIDEntry carrying the uuid, not through the string
        // filter used for the read.
        EntryBase blackboxUUIDEntry = new BlackboxUUIDEntry();
        blackboxUUIDEntry.setValue("uuid",blackboxUuid);
        databaseManager.requestDataBase(RequestTypeDb.deleteNotification,blackboxUUIDEntry);
    }
    /**
     * Pops the top back-stack entry to leave this screen, and does nothing without an activity.
     * Any exception from the fragment manager is swallowed, so a failed pop leaves the screen in
     * place.
     */
    private  void popFragment(){
        if (mActivity != null) {
            try {

                FragmentManager fm = mActivity.getSupportFragmentManager();
                fm.popBackStack();
            }catch (Exception e){
                //do nothing;
            }
        }
    }
    /**
     * Asks the server for this device's details. The URL is the request_blackbox_detail pattern
     * filled with the server address, and the reply returns to onListCompleted.
     */
    private void requestDetail(){

        Resources resources = getResources();
        String url = String.format(resources.getString(R.string.request_blackbox_detail), RequestHelper.getServerUrl());
        Map<String, String> body = new HashMap<>();
        body.put("uuid",blackboxUuid);
        RequestHelper.requestSgw("blackbox.detail",url,JsonUtil.mapToJsonString(body),this,null,handler);

    }
    /**
     * Sends a rename whose body carries the nickname Base64-encoded with DEFAULT flags, which end
     * the text with a newline: "Car" becomes "Q2Fy\n". The plain name travels as a request
     * property, so the success branch of onListCompleted can show it without decoding.
     */
    private void requestModify(String nickName){
        Resources resources = getResources();
        String url = String.format(resources.getString(R.string.request_blackbox_modify), RequestHelper.getServerUrl());
        Map<String, String> body = new HashMap<>();
        body.put("uuid",blackboxUuid);
        body.put("nickname",new String(Base64.encode(nickName.getBytes(),Base64.DEFAULT)));
        HashMap<String,String> property = new HashMap<>();
        property.put("nickname",nickName);
        RequestHelper.requestSgw("blackbox.modify",url,JsonUtil.mapToJsonString(body),this,property,handler);
    }

    /**
     * Sends a delete for this device along with the account email and password, each encrypted
     * with AES128 under the runtime encryption salt. The separator key is sent unencrypted.
     */
    private void requestDelete(){
        Resources resources = getResources();
        String url = String.format(resources.getString(R.string.request_blackbox_delete), RequestHelper.getServerUrl());
        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
        String email = SecurityKeyGenerator.getInstance(mActivity).getEmail();
        String pw = SecurityKeyGenerator.getInstance(mActivity).getEmailPassword();
        String key = env.getSeparatorKey();
        String salt = env.getEncryptionSalt();
        Map<String, String> body = new HashMap<>();
        body.put("uuid",blackboxUuid);
        body.put("email", AES128.Encrypt(email, salt));
        body.put("password", AES128.Encrypt(pw, salt));
        body.put("key", key);
        RequestHelper.requestSgw("blackbox.delete",url,JsonUtil.mapToJsonString(body),this,null,handler);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        blackboxUuid = getArguments().getString("uuid");
        nickname = getArguments().getString("nickname");
        if(!TextUtils.isEmpty(blackboxUuid)) requestDetail();
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        if(worker instanceof BlackboxGetWorker) {
            BlackboxGetWorker modifyWorker = (BlackboxGetWorker) worker;
            // The nickname in the reply is Base64 text and is decoded before display. The model
            // name is stored, but the row array chosen in onCreateView is not rebuilt.
            blackboxInfo = modifyWorker.getBodyInfo();
            HeaderEntry headerEntry = modifyWorker.getHeaderInfo().get(0);
            String resultCD = headerEntry.getValue("resultCd");
            if (TextUtils.equals(resultCD, "000")) {
                byte[] descoded = Base64.decode(blackboxInfo.get(0).getValue("nickname"),Base64.DEFAULT);
                modelName =blackboxInfo.get(0).getValue("model");
                nickname = new String(descoded);
                mTitlebar.setTitle(nickname);
                adapter.setDeviceName(nickname);
                adapter.notifyDataSetChanged();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCD + "]");
            }
        } else if(worker instanceof BlackboxModifyWorker) {
            BlackboxModifyWorker modifyWorker = (BlackboxModifyWorker) worker;
            modifyWorker.getBodyInfo();
            HeaderEntry headerEntry = modifyWorker.getHeaderInfo().get(0);
            String resultCD = headerEntry.getValue("resultCd");
            if (TextUtils.equals(resultCD, "000")) {
                // The new name comes from the property set in requestModify, not from the reply
                // body. It is also handed to MainActivity together with the uuid.
                nickname = request.getHeaderProperty().get("nickname");
                mTitlebar.setTitle(nickname);
                adapter.setDeviceName(nickname);
                adapter.notifyDataSetChanged();
                MainActivity.changeDeviceName(blackboxUuid,nickname);
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCD + "]");
            }
        } else if(worker instanceof BlackboxDeleteWorker) {
            BlackboxDeleteWorker deleteWorker = (BlackboxDeleteWorker) worker;
            deleteWorker.getBodyInfo();
            HeaderEntry headerEntry = deleteWorker.getHeaderInfo().get(0);
            String resultCD = headerEntry.getValue("resultCd");
            if (TextUtils.equals(resultCD, "000")) {
                // On device deletion, also delete the phone's local db entries
                deleteLocalBlackbox();
                popFragment();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCD + "]");
            }
        }
    }

    /**
     * A failed list and an expired session are only logged, with no toast; the network-block,
     * network-failure and parsing callbacks also show the generic network error toast.
     */
    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    /**
     * Re-applies the shared title bar on each resume: the current nickname as title when one is
     * known, a back button only, no badge, and the common listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(nickname))
            mTitlebar.setTitle(nickname);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);

        mTitlebar.setListener(mCommonTitleListener);
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Opens a rename dialog prefilled with the current nickname and limited to 15 characters. Save
     * sends the entered text through requestModify, while Cancel sends nothing. Only a successful
     * reply changes the shown name.
     */
    public void showEditDialog() {
        final EditTextDialog dialog = new EditTextDialog(mActivity);

        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.save);
        dialog.setEditTextMaxLength(15);
        dialog.setTitle(R.string.device_name_edit);
        dialog.setMainText(getString(R.string.dialog_edit_info));
        dialog.setEditTextString(nickname);

        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dlg, DialogBase.ButtonIndex which) {
                switch (which) {
                    case BUTTON_1:
                        // do nothing.
                        break;
                    case BUTTON_2:
                        String inputText = ((EditTextDialog)dlg).getEditTextString();

                        requestModify(inputText);
                        break;
                }
                return true;
            }
        });

        dialog.show();
    }


    /**
     * Only this view type configures the dialog, and the delete button passes it.
     */
    private static final int MESSAGE_DIALOG_TYPE_2 = 0;
    /**
     * Asks for confirmation before a delete. The second button calls requestDelete, whose reply
     * later removes local rows and closes the screen.
     */
    public void showMessageDialog(int viewType) {
        final MessageDialog dialog = new MessageDialog(mActivity);
        if(viewType == MESSAGE_DIALOG_TYPE_2){
            dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
            dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.common_delete);
            dialog.setTitle(R.string.btn_confirm);
            dialog.setMainText(getString(R.string.dialog_device_delete));
            dialog.setListener(new DialogBase.DialogListener() {
                @Override
                public boolean onButtonClicked(Dialog dlg, DialogBase.ButtonIndex which) {
                    switch (which) {
                        case BUTTON_1:
                            // do nothing.
                            break;
                        case BUTTON_2:
                            requestDelete();
                            break;
                    }
                    return true;
                }
            });
        }
        dialog.show();
    }

}
