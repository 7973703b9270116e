/*
 * Holds the two arrow image views and the bindable view model and presenter for the frag_if_unit
 * layout. The static inflate and bind overloads pass that layout id to the library's
 * inflateInternal or bind. When no binding component is given, they supply the default one. A
 * subclass implements the abstract setters: it stores the value in the protected field, marks it
 * dirty and schedules a rebind. The getters return whatever was last set, or null before any set.
 */
package com.pritabex.lima.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.R;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFrag;
import com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel;

public abstract class FragIfUnitBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView nfcImgArrow;

  @Bindable
  protected IFUnitViewModel mViewModel;

  @Bindable
  protected IFUnitFrag mPresenter;

  /**
   * The local field count tells the base class how many observable slots the subclass registers.
   * The image views arrive already resolved from the inflated hierarchy.
   */
  protected FragIfUnitBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgArrow, ImageView nfcImgArrow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgArrow = imgArrow;
    this.nfcImgArrow = nfcImgArrow;
  }

  /**
   * Implementations store the value in mPresenter, since getPresenter and the click callbacks read
   * it from there.
   */
  public abstract void setPresenter(@Nullable IFUnitFrag presenter);

  public abstract void setViewModel(@Nullable IFUnitViewModel viewModel);

  @Nullable
  public IFUnitFrag getPresenter() {
    return mPresenter;
  }

  @NonNull
  public static FragIfUnitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragIfUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragIfUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The other overloads funnel into this one or its sibling. Passing a parent lets its layout
    // parameters apply, and attachToRoot decides whether the new view is added to it.
    return ViewDataBinding.<FragIfUnitBinding>inflateInternal(inflater, R.layout.frag_if_unit, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragIfUnitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragIfUnitBinding>inflateInternal(inflater, R.layout.frag_if_unit, null, false, component);
  }

  public static FragIfUnitBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragIfUnitBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast expects the view to have been inflated from frag_if_unit.
    return (FragIfUnitBinding) ViewDataBinding.bind(component, view, R.layout.frag_if_unit);
  }

  @Nullable
  public IFUnitViewModel getViewModel() {
    return mViewModel;
  }
}
