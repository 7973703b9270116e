/*
 * Shows a list of blackbox models for the user to pick before connecting. The list is built once
 * in initViews: an optional "connected" header followed by up to two stored model ids, then an
 * "all models" header followed by every name in the support_models array. Rows are
 * BlackboxListEntry values whose viewType is "1" for a model and "2" for a header, and the adapter
 * receives the whole list at once. Tapping a model row parses its name into a model enum and, from
 * that model's functions, opens either the connection-mode screen or a guide screen, then closes
 * this one.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.SelectListAdapter;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxListWorker;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.util.ArrayList;

public class SelectModelActivity extends BaseActivity implements AdapterView.OnItemClickListener, IContentListListener {
   private final String tag = SelectModelActivity.class.getSimpleName();

   public static final boolean IS_SUPPORT_MODEL_U1000 = true;
   public static final boolean IS_SUPPORT_MODEL_T700 = true;
   public static final boolean IS_SUPPORT_MODEL_QA100 = true;

   private RelativeLayout exitLayout;
   private ListView modelListView;

   private SelectListAdapter listAdapter;

   /**
    * Filled in the order addConnectedModels then addSupportedModels, and handed to the adapter as
    * a whole.
    */
   private ArrayList<BlackboxListEntry> modelEntries = new ArrayList<>();

   private RuntimeEnv runtimeEnv;

   private Handler handler = new Handler();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_blackbox_model_list);

      runtimeEnv = RuntimeEnv.getInstance(this);

      // Slide-up enter animation; the exit button uses the matching slide-down.
      overridePendingTransition(R.animator.slide_up_info, 0);

      Util.applyTypefaceRecursive((ViewGroup) this.getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

      initViews();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   private void initViews() {
      TextView mainTitle = (TextView) findViewById(R.id.blackbox_list_main_title);
      mainTitle.setText(R.string.str_blackbox_model_select);

      modelListView = (ListView) findViewById(R.id.blackbox_model_listview);
      listAdapter = new SelectListAdapter(SelectModelActivity.this, SelectModelActivity.this);
      listAdapter.setTypeface(RuntimeEnv.getInstance(this).getTypeface());
      modelListView.setAdapter(listAdapter);
      modelListView.setOnItemClickListener(this);

      // Must run before addSupportedModels, because it decides on its header from whether the list
      // is empty and inserts that header at index 0.
      addConnectedModels();
      exitLayout = (RelativeLayout) findViewById(R.id.btn_exit);
      exitLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
            overridePendingTransition(0, R.animator.slide_down_info);
         }
      });

      addSupportedModels();
   }

   private void requestBlackboxList(){
      String requestUrl = String.format(getResources().getString(R.string.request_blackbox_list),
              RequestHelper.getServerUrl());

      RequestHelper.requestSgw("blackbox.list", requestUrl, null, this, null, handler);
   }

   /**
    * Hands the built list to the adapter and dismisses any progress dialog that is showing.
    */
   private void showModelList() {
      listAdapter.setDataSet(modelEntries);

      ProgressDialogUtility.dismissProgressDialog();
   }

   private void addSupportedModels() {
      // 모든 블랙박스 모델
      BlackboxListEntry allModelHeaderEntry = new BlackboxListEntry();
      allModelHeaderEntry.setValue("model", getResources().getString(R.string.str_blackbox_all_model));
      // viewType "2" marks a title row, which onItemClick ignores.
      allModelHeaderEntry.setValue("viewType", String.valueOf(2));    // 1: 모델정보, 2: 제목정보
      allModelHeaderEntry.setValue("subTitleType", "1");
      modelEntries.add(allModelHeaderEntry);

      String[] models = getResources().getStringArray(R.array.support_models);
      // One model row per string in support_models, added after the header in array order.
      for (int i=0; i<models.length; i++) {
         BlackboxListEntry entry = new BlackboxListEntry();
         entry.setValue("model", models[i]);
         entry.setValue("viewType", String.valueOf(1));
         modelEntries.add(entry);
      }

      // The header added above makes the list non-empty, so showModelList runs here.
      if (modelEntries.size() > 0) {
         showModelList();
      }
   }

   /**
    * Adds up to two stored model ids; e.g. a first id "X" and an empty second id give [connected
    * header, X].
    */
   private void addConnectedModels() {
      String firstModelId = runtimeEnv.getModelId();
      String secondModelId = runtimeEnv.getSecModelID();
      if (!TextUtils.isEmpty(firstModelId)) {
         BlackboxListEntry entry = new BlackboxListEntry();
         entry.setValue("model", firstModelId);
         entry.setValue("viewType", String.valueOf(1));
         modelEntries.add(entry);
      }

      if (!TextUtils.isEmpty(secondModelId)) {
         BlackboxListEntry entry = new BlackboxListEntry();
         entry.setValue("model", secondModelId);
         entry.setValue("viewType", String.valueOf(1));
         modelEntries.add(entry);
      }

      // The header is added only when at least one stored id was present, and inserted at index 0
      // so it sits above them.
      if (!modelEntries.isEmpty()) {
         BlackboxListEntry connectedModelHeaderEntry = new BlackboxListEntry();
         connectedModelHeaderEntry.setValue("model", getResources().getString(R.string.str_blackbox_connected_model));
         connectedModelHeaderEntry.setValue("viewType", String.valueOf(2));    // 1: 모델정보, 2: 제목정보
         connectedModelHeaderEntry.setValue("subTitleType", "1");
         modelEntries.add(0, connectedModelHeaderEntry);
      }
   }

   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long resId) {

      // The adapter is set in initViews; this guard and the null-entry check stop a tap from going
      // further without a row.
      if (listAdapter == null) {
         return;
      }

      BlackboxListEntry entry = (BlackboxListEntry) listAdapter.getItem(position);
      if (entry == null) {
         return;
      }

      // Header rows also carry a "model" value, their title, so they are skipped by view type.
      if ("2".equals(entry.getValue("viewType"))) {
         return;
      }
      if(!TextUtils.isEmpty(entry.getValue("model"))) {
         navigateByModel(Enums.parseModel(entry.getValue("model")));
      }
   }

   private void navigateByModel(final Enums.AmbaModel model) {
      // Three outcomes: no mobile AP mode but communication support opens the other-Wi-Fi guide;
      // mobile AP mode support opens the connection-mode choice; otherwise the plain Wi-Fi guide.
      ModelFunction function = ModelFunction.getModelFunction(model);

      Intent intent;
      if(function.unsupportsMobileApMode() && function.supportsCommunicationtype()) {
         intent = new Intent(SelectModelActivity.this, GuideLineActivity.class);
         intent.putExtra("intent_call_type", "intent_call_other_wifi");
      } else if(!function.unsupportsMobileApMode()) {
         intent = new Intent(SelectModelActivity.this, SelectConnectionModeActivity.class);
      } else {
         intent = new Intent(SelectModelActivity.this, GuideLineActivity.class);
         intent.putExtra("intent_call_type", "intent_call_wifi");
      }

      startActivity(intent);
      // This screen closes after any choice, so going back does not return to the model list.
      finish();
   }

   @Override
   public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
      if (worker instanceof BlackboxListWorker) {
         BlackboxListWorker listWorker = (BlackboxListWorker) worker;

         String code = listWorker.getHeaderInfo().get(0).getValue("resultCd");
         if (!code.equals("000")) {
         }
      }
   }

   @Override
   public void onParsingException(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onSessionExpired(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onNetworkFailed(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onNetworkBlock(AbstractContentListWorker listWorker, ContentListRequest request) {
   }

   @Override
   public void onListFailed(AbstractContentListWorker listWorker, ContentListRequest request) {
   }
}
