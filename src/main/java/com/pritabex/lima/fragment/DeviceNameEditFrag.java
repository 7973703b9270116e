/*
 * Shows one settings row holding a device's nickname, plus a delete button, for the device whose
 * uuid and nickname come in the fragment arguments. Tapping the row opens a 15-character edit
 * dialog, and Save sends a "blackbox.modify" request. Confirming delete sends a "blackbox.delete"
 * request carrying the account email and password, both encrypted. Every server reply comes back
 * through the IContentListListener callbacks on the shared handler. onListCompleted tells the two
 * replies apart by worker type: it either refreshes the title and row, or removes local
 * notification rows and closes the screen.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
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
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PrefListAdapter;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.EditTextDialog;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxUUIDEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxDeleteWorker;
import com.pritabex.lima.network.worker.BlackboxModifyWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceNameEditFrag extends PrefBaseFrag implements IContentListListener, View.OnClickListener, ListView.OnItemClickListener {
    private String uuid;
    private String nickname;

    private ListView listView;
    private PrefListAdapter adapter;
    private PrefListItem nicknameItem;
    private Button deleteButton;

    /**
     * Index of the header entry read from each worker's reply, so both result branches look only
     * at the first entry of getHeaderInfo().
     */
    private final int defaultCode = 0;
    private final int defaultFlags = 0;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment; every request passes it so callbacks arrive there.
     */
    private Handler handler = new Handler();

    public DeviceNameEditFrag() {
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        String resultCd;
        // Replies are routed by worker type, and any other worker type is ignored. A resultCd of
        // "000" counts as success; any other code goes into the toast, e.g. "... [999]", and a
        // missing code shows as "[null]".
        if(worker instanceof BlackboxModifyWorker) {
            BlackboxModifyWorker entryWorker = (BlackboxModifyWorker) worker;
            HeaderEntry headerEntry = entryWorker.getHeaderInfo().get(defaultCode);
            resultCd = headerEntry.getValue("resultCd");
            if(TextUtils.equals(resultCd, "000")) {
                // The new name is taken from the request rather than from the dialog, then pushed
                // to the title, the row's subtext and the adapter so all three agree.
                nickname = request.getHeaderProperty().get("nickname");
                mTitlebar.setTitle(nickname);
                nicknameItem.setSubText(nickname);
                adapter.notifyDataSetChanged();
            }
            else Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd + "]");
        }
        else if(worker instanceof BlackboxDeleteWorker) {
            BlackboxDeleteWorker entryWorker = (BlackboxDeleteWorker) worker;
            HeaderEntry headerEntry = entryWorker.getHeaderInfo().get(defaultCode);
            resultCd = headerEntry.getValue("resultCd");
            if(TextUtils.equals(resultCd, "000")) {
                // Local notification rows for this uuid are removed before the back stack is
                // popped.
                deleteLocalEntry();
                closeFragment();
            }
            else Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd + "]");
        }
    }

    /**
     * This callback and onSessionExpired only log; the network-block, network-failure and parsing
     * callbacks also show the generic network error toast.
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

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    public void onClick(View view) {
        // The button only opens the confirmation dialog; the server request is sent only when its
        // second button is pressed.
        if(view == deleteButton) {
            showMessageDialog(0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set and hold "uuid" and "nickname"; null arguments would throw here.
        // The adapter used below is created in onCreateView, which the fragment lifecycle runs
        // before this method.
        uuid = getArguments().getString("uuid");
        nickname = getArguments().getString("nickname");

        FragmentActivity activity = getActivity();

        // The single row, at position 0, shows the current nickname as its right-hand text.
        nicknameItem = PrefListItem.newRightTextArrow(0, activity.getResources().getString(R.string.device_name_edit), nickname);
        adapter.add(nicknameItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_edit_device_name, container ,false);

        listView = root.findViewById(R.id.frag_device_listview);
        listView.setOnItemClickListener(this);
        // Created empty here; its one item is added later in onActivityCreated, once the arguments
        // have been read.
        adapter = new PrefListAdapter(getActivity());
        adapter.setTypeface(RuntimeEnv.getInstance(mActivity).getTypeface());
        listView.setAdapter(adapter);

        deleteButton = root.findViewById(R.id.frag_device_del_button);
        deleteButton.setOnClickListener(this);

        mActivity.applyTypefaceRecursive((ViewGroup) root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onItemSelected(int position) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every resume, so the title shows the latest nickname and only the back button
        // is visible.
        mTitlebar.setTitle(nickname);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }

    @Override
    protected void setListItems() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the only row, the nickname item.
        if (i == 0) {
            showEditDialog();
        }
    }

    private void closeFragment() {
        // Does nothing when the fragment has no activity; any exception from popping the back
        // stack is swallowed so the result callback still returns normally.
        if ( mActivity != null ) {
            try {
                mActivity.getSupportFragmentManager().popBackStack();
            } catch (Exception ex) {
            }
        }
    }

    private void deleteLocalEntry() {
        // Looks up notification rows whose blackbox_uuid matches this device, then deletes through
        // a BlackboxUUIDEntry carrying the same uuid. String.valueOf turns a null uuid into the
        // text "null".
        DatabaseManager manager = DatabaseManager.getSingleton(getContext());
        // quotes are doubled so the uuid stays a single SQL string literal
        ArrayList<HashMap<String, String>> select = manager.requestDataBase(RequestTypeDb.readNotification,
                "blackbox_uuid == '" + String.valueOf(uuid).replace("'", "''") + "'");
        if(select == null || select.size() < 0) return;
        EntryBase entry = new BlackboxUUIDEntry();
        entry.setValue("uuid", uuid);
        manager.requestDataBase(RequestTypeDb.deleteNotification, entry);
    }

    private void requestDelete() {
        // The resource string is a format pattern into which the server base URL is substituted.
        String url = String.format(getResources().getString(R.string.request_blackbox_delete), RequestHelper.getServerUrl());
        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
        String email = SecurityKeyGenerator.getInstance(mActivity).getEmail();
        String password = SecurityKeyGenerator.getInstance(mActivity).getEmailPassword();
        String separatorKey = runtimeEnv.getSeparatorKey();
        String encSalt = runtimeEnv.getEncryptionSalt();

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("uuid", uuid);
        // Email and password are AES128-encrypted with the encryption salt from RuntimeEnv; the
        // uuid and the separator key are sent unchanged.
        headerMap.put("email", AES128.Encrypt(email, encSalt));
        headerMap.put("password", AES128.Encrypt(password, encSalt));
        headerMap.put("key", separatorKey);

        String headParam = JsonUtil.mapToJsonString(headerMap);
        // The reply reaches onListCompleted as a BlackboxDeleteWorker.
        RequestHelper.requestSgw("blackbox.delete", url, headParam, this, null, handler);
    }

    private void requestDetail() {
        String url = String.format(getResources().getString(R.string.request_blackbox_detail), RequestHelper.getServerUrl());
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("uuid", uuid);
        String headParam = JsonUtil.mapToJsonString(headerMap);
        RequestHelper.requestSgw("blackbox.detail", url, headParam, this, null, handler);
    }

    private void requestModifyNickname(String nickname) {
        String url = String.format(getResources().getString(R.string.request_blackbox_modify), RequestHelper.getServerUrl());
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("uuid", uuid);
        // The name is sent twice. Here it is Base64 of the platform-default-charset bytes, and
        // Base64.DEFAULT appends a line break, e.g. "Car" becomes "Q2Fy\n". The plain text goes in
        // paramMap.
        headerMap.put("nickname", new String(Base64.encode(nickname.getBytes(), Base64.DEFAULT)));
        String headParam = JsonUtil.mapToJsonString(headerMap);
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("nickname", nickname);
        RequestHelper.requestSgw("blackbox.modify", url, headParam, this, paramMap, handler);
    }

    public void showEditDialog() {
        EditTextDialog dialog = new EditTextDialog(mActivity);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.save);
        // Caps the entered nickname at 15 characters.
        dialog.setEditTextMaxLength(15);
        dialog.setTitle(R.string.device_name_edit);
        dialog.setMainText(this.getString(R.string.dialog_edit_info));
        dialog.setEditTextString(nickname);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex which) {
                // Only the second button (Save) sends the text, exactly as entered and even if
                // empty; the first button makes no request.
                if(which == DialogBase.ButtonIndex.BUTTON_2) {
                    EditTextDialog editTextDialog = (EditTextDialog) dialog;
                    String editString = editTextDialog.getEditTextString();
                    requestModifyNickname(editString);
                }
                return true;
            }
        });
        dialog.show();
    }

    public void showMessageDialog(int messageType) {
        MessageDialog messageDialog = new MessageDialog(mActivity);
        // Only type 0 is configured here; any other value shows the dialog without the buttons,
        // texts or listener set below.
        switch (messageType) {
            case 0:
                messageDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
                messageDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.common_delete);
                messageDialog.setTitle(R.string.btn_confirm);
                messageDialog.setMainText(this.getString(R.string.dialog_device_delete));
                messageDialog.setListener(new DialogBase.DialogListener() {
                    @Override
                    public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex which) {
                        if(which == DialogBase.ButtonIndex.BUTTON_2) {
                            // The delete request is sent only after confirmation; the local
                            // cleanup waits for a "000" reply.
                            requestDelete();
                        }
                        return true;
                    }
                });
                break;
        }
        messageDialog.show();
    }

}
