/*
 * Keeps the interface-unit screen in step with its view model by observing five LiveData sources
 * (gps, nfc, odometer state, vehicle and unit info), each in its own slot. A source change, a new
 * view model, a new presenter or a full invalidation sets a bit in dirtyFlags and schedules a
 * rebind. executeBindings then takes and clears those bits, re-reads only the sources whose bits
 * are set, re-registers their observers and pushes the values through the IFUnitFragBindingAdapter
 * setters. Taps on the GPS and NFC rows return through _internalCallbackOnClick with source ids 1
 * and 2 and are forwarded to the presenter.
 */
package com.pritabex.lima.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.R;
import com.pritabex.lima.generated.callback.OnClickListener;
import com.pritabex.lima.model.domain.IFUnitGps;
import com.pritabex.lima.model.domain.IFUnitInfo;
import com.pritabex.lima.model.domain.IFUnitNfc;
import com.pritabex.lima.model.domain.IFUnitVehicle;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFrag;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFragBindingAdapter;
import com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel;

public class FragIfUnitBindingImpl extends FragIfUnitBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * img_arrow is found by its id and lands in slot 11 of the 12-entry bindings array, where the
   * private constructor reads it.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  @Nullable
  private final View.OnClickListener gpsClickListener;
  @Nullable
  private final View.OnClickListener nfcClickListener;
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  private final TextView nameText;
  @NonNull
  private final TextView firmwareVersionText;
  @NonNull
  private final RelativeLayout gpsLayout;
  @NonNull
  private final TextView gpsStatusText;
  @NonNull
  private final TextView gearStatusText;
  @NonNull
  private final TextView odometerStatusText;
  @NonNull
  private final TextView turnStatusText;
  @NonNull
  private final RelativeLayout nfcLayout;
  @NonNull
  private final TextView nfcStatusText;
  /**
   * Bit layout: 0x1 gps, 0x2 nfc, 0x4 odometer state, 0x8 vehicle, 0x10 unit info, 0x20 presenter,
   * 0x40 view model, 0x80 full invalidation. The constructor's invalidateAll replaces the initial
   * -1.
   */
  private long dirtyFlags = -1;

  static {
    sViewsWithIds.put(R.id.img_arrow, 11);
  }

  public FragIfUnitBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the inflated tree and fills a 12-slot array in the index order the private
    // constructor expects.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }

  private FragIfUnitBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The five local field slots hold one observed LiveData each and match ids 0 to 4 in
    // onFieldChange and executeBindings.
    super(bindingComponent, root, 5, (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[10]
    );
    // Each tag is cleared once its view has been captured in a field.
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.nameText = (android.widget.TextView) bindings[1];
    this.nameText.setTag(null);
    this.firmwareVersionText = (android.widget.TextView) bindings[2];
    this.firmwareVersionText.setTag(null);
    this.gpsLayout = (android.widget.RelativeLayout) bindings[3];
    this.gpsLayout.setTag(null);
    this.gpsStatusText = (android.widget.TextView) bindings[4];
    this.gpsStatusText.setTag(null);
    this.gearStatusText = (android.widget.TextView) bindings[5];
    this.gearStatusText.setTag(null);
    this.odometerStatusText = (android.widget.TextView) bindings[6];
    this.odometerStatusText.setTag(null);
    this.turnStatusText = (android.widget.TextView) bindings[7];
    this.turnStatusText.setTag(null);
    this.nfcLayout = (android.widget.RelativeLayout) bindings[8];
    this.nfcLayout.setTag(null);
    this.nfcStatusText = (android.widget.TextView) bindings[9];
    this.nfcStatusText.setTag(null);
    this.nfcImgArrow.setTag(null);
    setRootTag(root);
    // listeners
    this.gpsClickListener = new OnClickListener(this, 1);
    this.nfcClickListener = new OnClickListener(this, 2);
    // Makes the first pass bind everything, including the click listeners, which are set only when
    // bit 0x80 is present.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Plain assignment is enough here because 0x80 is part of every mask tested in
      // executeBindings, so any other pending bits are redundant.
      dirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Any set bit counts as pending, including one raised by a LiveData change that has not yet
      // been bound.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Id 1 maps to the presenter and id 3 to the view model. Any other id returns false so the
    // caller knows the variable was not taken.
    if (1 == variableId) {
      setPresenter((com.pritabex.lima.scene.ifunit.ui.IFUnitFrag) variable);
    } else if (3 == variableId) {
      setViewModel((com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable IFUnitViewModel ViewModel) {
    this.mViewModel = ViewModel;
    synchronized (this) {
      // 0x40 is part of every read mask, so a new view model re-reads and re-registers all five
      // LiveData sources.
      dirtyFlags |= 0x40L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void setPresenter(@Nullable IFUnitFrag Presenter) {
    this.mPresenter = Presenter;
    synchronized (this) {
      // 0x20 is outside 0xdf and every other mask, so a presenter change alone binds nothing. The
      // presenter is read fresh at each click instead.
      dirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateLiveDataRegistration, and each cast relies on that
    // slot holding the LiveData type registered there.
    switch (localFieldId) {
      case 0:
        return onChangeGps((androidx.lifecycle.MutableLiveData<IFUnitGps>) object, fieldId);
      case 1:
        return onChangeNfc((androidx.lifecycle.MutableLiveData<IFUnitNfc>) object, fieldId);
      case 2:
        return onChangeOdometerState((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
      case 3:
        return onChangeVehicle((androidx.lifecycle.MutableLiveData<IFUnitVehicle>) object, fieldId);
      case 4:
        return onChangeInfo((androidx.lifecycle.MutableLiveData<IFUnitInfo>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeGps(androidx.lifecycle.MutableLiveData<IFUnitGps> ViewModelGps,
      int fieldId) {
    switch (fieldId) {
      // Only fieldId 0, the LiveData's value change, sets the gps bit. Returning true tells the
      // base class a rebind is needed.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x1L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onChangeNfc(androidx.lifecycle.MutableLiveData<IFUnitNfc> ViewModelNfc,
      int fieldId) {
    switch (fieldId) {
      // Same rule as onChangeGps, marking bit 0x2 for the nfc slot.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onChangeOdometerState(
      androidx.lifecycle.MutableLiveData<Boolean> ViewModelOdometerState, int fieldId) {
    switch (fieldId) {
      // Same rule, marking bit 0x4 for the odometer slot.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x4L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onChangeVehicle(
      androidx.lifecycle.MutableLiveData<IFUnitVehicle> ViewModelVehicle, int fieldId) {
    switch (fieldId) {
      // Same rule, marking bit 0x8 for the vehicle slot.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x8L;
        }
        return true;
      }
    }
    return false;
  }

  private boolean onChangeInfo(androidx.lifecycle.MutableLiveData<IFUnitInfo> ViewModelInfo,
      int fieldId) {
    switch (fieldId) {
      // Same rule, marking bit 0x10 for the unit-info slot.
      case 0: {
        synchronized (this) {
          dirtyFlags |= 0x10L;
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
      // Bits are copied and cleared together under the lock. A change that arrives mid-pass
      // therefore sets fresh bits for another pass instead of being lost.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    androidx.lifecycle.LiveData<IFUnitGps> ViewModelGpsGet = null;
    com.pritabex.lima.model.domain.IFUnitGps ViewModelGpsGetValue = null;
    boolean ViewModelGpsGetValueGetExtgps = false;
    androidx.lifecycle.LiveData<IFUnitNfc> ViewModelNfcGet = null;
    androidx.lifecycle.LiveData<Boolean> ViewModelOdometerStateGet =
        null;
    androidx.lifecycle.LiveData<IFUnitVehicle> ViewModelVehicleGet = null;
    androidx.lifecycle.LiveData<IFUnitInfo> ViewModelInfoGet = null;
    com.pritabex.lima.model.domain.IFUnitNfc ViewModelNfcGetValue = null;
    com.pritabex.lima.model.domain.IFUnitVehicle ViewModelVehicleGetValue = null;
    com.pritabex.lima.model.domain.IFUnitInfo ViewModelInfoGetValue = null;
    java.lang.Boolean ViewModelOdometerStateGetValue = null;

    com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel viewModel =
        mViewModel;
    if ((dirtyFlags & 0xdfL) != 0) {

      // 0xc1 means a gps change, a new view model or a full invalidation.
      if ((dirtyFlags & 0xc1L) != 0) {

        if (viewModel != null) {
          // read ViewModel.gps
          ViewModelGpsGet = viewModel.getGps();
        }
        // This runs even with a null LiveData, so an observer left from an earlier view model is
        // dropped from slot 0.
        updateLiveDataRegistration(0, ViewModelGpsGet);

        // The value can be null before the LiveData is first set, and the comparison below then
        // treats extgps as 0. Only a present value reporting exactly 1 counts: 1 gives true, while
        // 0 or 2 give false.
        if (ViewModelGpsGet != null) {
          // read ViewModel.gps.getValue()
          ViewModelGpsGetValue = ViewModelGpsGet.getValue();
        }

        // read ViewModel.gps.getValue().getExtgps()
        ViewModelGpsGetValueGetExtgps =
            (ViewModelGpsGetValue != null ? ViewModelGpsGetValue.getExtgps() : 0) == 1;
        if ((dirtyFlags & 0xc1L) != 0) {
          if (ViewModelGpsGetValueGetExtgps) {
            dirtyFlags |= 0x200L;
          } else {
            dirtyFlags |= 0x100L;
          }
        }
      }
      // 0xc2 covers nfc, view model or full invalidation, with the same read-and-register steps in
      // slot 1.
      if ((dirtyFlags & 0xc2L) != 0) {

        if (viewModel != null) {
          // read ViewModel.nfc
          ViewModelNfcGet = viewModel.getNfc();
        }
        updateLiveDataRegistration(1, ViewModelNfcGet);

        if (ViewModelNfcGet != null) {
          // read ViewModel.nfc.getValue()
          ViewModelNfcGetValue = ViewModelNfcGet.getValue();
        }
      }
      // 0xc4 handles the odometer state in slot 2.
      if ((dirtyFlags & 0xc4L) != 0) {

        if (viewModel != null) {
          // read ViewModel.odometerState
          ViewModelOdometerStateGet = viewModel.getOdometerState();
        }
        updateLiveDataRegistration(2, ViewModelOdometerStateGet);

        if (ViewModelOdometerStateGet != null) {
          // read ViewModel.odometerState.getValue()
          ViewModelOdometerStateGetValue = ViewModelOdometerStateGet.getValue();
        }
      }
      // 0xc8 handles the vehicle in slot 3.
      if ((dirtyFlags & 0xc8L) != 0) {

        if (viewModel != null) {
          // read ViewModel.vehicle
          ViewModelVehicleGet = viewModel.getVehicle();
        }
        updateLiveDataRegistration(3, ViewModelVehicleGet);

        if (ViewModelVehicleGet != null) {
          // read ViewModel.vehicle.getValue()
          ViewModelVehicleGetValue = ViewModelVehicleGet.getValue();
        }
      }
      // 0xd0 handles the unit info in slot 4, which comes from getIfUnit.
      if ((dirtyFlags & 0xd0L) != 0) {

        if (viewModel != null) {
          // read ViewModel.ifUnit
          ViewModelInfoGet = viewModel.getIfUnit();
        }
        updateLiveDataRegistration(4, ViewModelInfoGet);

        if (ViewModelInfoGet != null) {
          // read ViewModel.ifUnit.getValue()
          ViewModelInfoGetValue = ViewModelInfoGet.getValue();
        }
      }
    }

    // the GPS value is only bound while an external GPS is connected
    if ((dirtyFlags & 0xc1L) == 0 || !ViewModelGpsGetValueGetExtgps) {
      // Example: with bit 0x1 set and extgps 0, setGPSConnect below receives null rather than the
      // gps object.
      ViewModelGpsGetValue = null;
    }

    // Name and firmware both take the whole info object. It is null when there is no view model or
    // no value yet.
    if ((dirtyFlags & 0xd0L) != 0) {
      IFUnitFragBindingAdapter.setName(this.nameText, ViewModelInfoGetValue);
      IFUnitFragBindingAdapter.setFirmwareVersion(this.firmwareVersionText, ViewModelInfoGetValue);
    }
    // The listeners are set only on a full invalidation, and the views keep them across later
    // passes.
    if ((dirtyFlags & 0x80L) != 0) {
      this.gpsLayout.setOnClickListener(gpsClickListener);
      this.nfcLayout.setOnClickListener(nfcClickListener);
    }
    if ((dirtyFlags & 0xc1L) != 0) {
      IFUnitFragBindingAdapter.setGPSConnect(this.gpsStatusText, ViewModelGpsGetValue);
    }
    if ((dirtyFlags & 0xc8L) != 0) {
      IFUnitFragBindingAdapter.setGearStatus(this.gearStatusText, ViewModelVehicleGetValue);
      IFUnitFragBindingAdapter.setTurnStatus(this.turnStatusText, ViewModelVehicleGetValue);
    }
    if ((dirtyFlags & 0xc4L) != 0) {
      // The Boolean is passed boxed, so null reaches the adapter when the LiveData holds no value.
      IFUnitFragBindingAdapter.setOdometerStatus(this.odometerStatusText, ViewModelOdometerStateGetValue);
    }
    if ((dirtyFlags & 0xc2L) != 0) {
      // Text and image are driven by the same nfc value, so they always update together.
      IFUnitFragBindingAdapter.setNfcStatus(this.nfcStatusText, ViewModelNfcGetValue);
      IFUnitFragBindingAdapter.setNfcStatusImage(this.nfcImgArrow, ViewModelNfcGetValue);
    }
  }

  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // sourceId is the id given to each OnClickListener in the constructor: 1 for the GPS row, 2
    // for the NFC row.
    switch (sourceId) {
      case 1: {
        // localize variables for thread safety
        com.pritabex.lima.scene.ifunit.ui.IFUnitFrag Presenter = mPresenter;
        if (Presenter != null) {
          // Presenter::moveToGpsFragment()
          Presenter.moveToGpsFragment();
        }
        break;
      }
      case 2: {
        // localize variables for thread safety
        com.pritabex.lima.scene.ifunit.ui.IFUnitFrag Presenter = mPresenter;
        com.pritabex.lima.scene.ifunit.viewmodel.IFUnitViewModel ViewModel = mViewModel;
        // The tap is ignored if either the presenter or the view model is missing. The NFC value
        // passed on is whatever the LiveData holds at tap time, possibly null.
        if (Presenter != null && ViewModel != null) {
          // ViewModel.nfc
          androidx.lifecycle.LiveData<IFUnitNfc> ViewModelNfc = ViewModel.getNfc();
          if (ViewModelNfc != null) {
            // Presenter::moveToNfcFragment(ViewModel.nfc.getValue())
            Presenter.moveToNfcFragment(ViewModelNfc.getValue());
          }
        }
        break;
      }
    }
  }
}
