/*
 * Shows one NFC record on four text views by observing the view model's nfc LiveData in slot 0. A
 * change to it, a new view model or a full invalidation sets a bit in dirtyFlags and schedules a
 * rebind. executeBindings takes and clears the bits, then re-reads and re-registers the LiveData.
 * It hands the current value, possibly null, to the IFUnitNfcFragBindingAdapter setters for
 * status, delivery date, expiration date and chip id.
 */
package com.pritabex.lima.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.scene.ifunitnfc.ui.IFUnitNfcFragBindingAdapter;
import com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel;

public class FragIfUnitNfcBindingImpl extends FragIfUnitNfcBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;
  @NonNull
  private final android.widget.LinearLayout rootLayout;
  @NonNull
  private final android.widget.TextView statusText;
  @NonNull
  private final android.widget.TextView deliveryDateText;
  @NonNull
  private final android.widget.TextView expirationDateText;
  @NonNull
  private final android.widget.TextView chipIdText;
  /**
   * Bits: 0x1 nfc value changed, 0x2 view model set, 0x4 full invalidation. The starting -1 is
   * overwritten by invalidateAll in the constructor.
   */
  private long dirtyFlags = -1;

  public FragIfUnitNfcBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private FragIfUnitNfcBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field slot, used for the nfc LiveData.
    super(bindingComponent, root, 1
    );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.statusText = (android.widget.TextView) bindings[1];
    this.statusText.setTag(null);
    this.deliveryDateText = (android.widget.TextView) bindings[2];
    this.deliveryDateText.setTag(null);
    this.expirationDateText = (android.widget.TextView) bindings[3];
    this.expirationDateText.setTag(null);
    this.chipIdText = (android.widget.TextView) bindings[4];
    this.chipIdText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 falls inside the 0x7 mask, so the next pass re-reads the LiveData and rewrites all
      // four views.
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only variable id 3 is accepted, and any other id returns false.
    if (3 == variableId) {
      setViewModel((com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable IFUnitNfcViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeNfc((androidx.lifecycle.MutableLiveData<IFUnitNfc>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeNfc(androidx.lifecycle.MutableLiveData<IFUnitNfc> ViewModelNfc,
      int fieldId) {
    switch (fieldId) {
      // A value change in slot 0 sets 0x1 and returns true so the base class schedules a rebind.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Bits are copied and cleared together under the lock, so a change during binding starts
      // another pass rather than being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<IFUnitNfc> ViewModelNfcGet = null;
    com.pritabex.lima.model.domain.IFUnitNfc ViewModelNfcGetValue = null;

    com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel viewModel =
        mViewModel;
    if ((dirtyFlags & 0x7L) != 0) {

      if (viewModel != null) {
        // read ViewModel.nfc
        ViewModelNfcGet = viewModel.getNfc();
      }
      // Registering null when there is no view model drops any observer left from an earlier one.
      updateLiveDataRegistration(0, ViewModelNfcGet);

      if (ViewModelNfcGet != null) {
        // read ViewModel.nfc.getValue()
        ViewModelNfcGetValue = ViewModelNfcGet.getValue();
      }
    }
    // 0x7 covers every bit, so any pending bit rewrites all four views. With no view model or no
    // value yet, each receives null.
    if ((dirtyFlags & 0x7L) != 0) {
      IFUnitNfcFragBindingAdapter.setStatus(this.statusText, ViewModelNfcGetValue);
      IFUnitNfcFragBindingAdapter.setDeliveryDate(this.deliveryDateText, ViewModelNfcGetValue);
      IFUnitNfcFragBindingAdapter.setExpirationDate(this.expirationDateText, ViewModelNfcGetValue);
      IFUnitNfcFragBindingAdapter.setChipId(this.chipIdText, ViewModelNfcGetValue);
    }
  }
}
