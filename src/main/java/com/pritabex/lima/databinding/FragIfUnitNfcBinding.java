/*
 * Holds the bindable view model for the frag_if_unit_nfc layout. The static inflate and bind
 * overloads pass that layout id to the library's inflateInternal or bind, supplying the default
 * binding component when none is given. A subclass implements setViewModel: it stores the value in
 * mViewModel and schedules a rebind. getViewModel returns that field, which is null until set.
 */
package com.pritabex.lima.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.R;
import com.pritabex.lima.scene.ifunitnfc.viewmodel.IFUnitNfcViewModel;

public abstract class FragIfUnitNfcBinding extends ViewDataBinding {

  @Bindable
  protected IFUnitNfcViewModel mViewModel;

  /**
   * No view fields are passed up, because the subclass keeps this layout's views privately.
   */
  protected FragIfUnitNfcBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
  public abstract void setViewModel(@Nullable IFUnitNfcViewModel viewModel);

  @Nullable
  public IFUnitNfcViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragIfUnitNfcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragIfUnitNfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragIfUnitNfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The non-deprecated three-argument overload ends here. Root and attachToRoot follow the usual
    // LayoutInflater rules.
    return ViewDataBinding.<FragIfUnitNfcBinding>inflateInternal(inflater, R.layout.frag_if_unit_nfc, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragIfUnitNfcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root view is detached and carries no parent
    // layout parameters.
    return ViewDataBinding.<FragIfUnitNfcBinding>inflateInternal(inflater, R.layout.frag_if_unit_nfc, null, false, component);
  }

  public static FragIfUnitNfcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragIfUnitNfcBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to have been inflated from frag_if_unit_nfc.
    return (FragIfUnitNfcBinding) ViewDataBinding.bind(component, view, R.layout.frag_if_unit_nfc);
  }

}
