/*
 * Maps layout resource ids and view tags to data-binding classes for three fragment layouts.
 * getDataBinder first turns a resource id into a private constant through
 * INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the expected
 * "layout/<name>_0" string before building the matching binding. getLayoutId goes the other way,
 * from tag to resource id, and convertBrIdToString turns BR ids back into variable names.
 * collectDependencies returns the base adapters mapper as its one dependency.
 */
package com.pritabex.lima;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.databinding.FragIfUnitBindingImpl;
import com.pritabex.lima.databinding.FragIfUnitNfcBindingImpl;
import com.pritabex.lima.databinding.FragServerConfigInfoBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The private constants start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0
   * can mean "not a layout of this module".
   */
  private static final int LAYOUT_FRAGIFUNIT = 1;

  private static final int LAYOUT_FRAGIFUNITNFC = 2;

  private static final int LAYOUT_FRAGSERVERCONFIGINFO = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_if_unit, LAYOUT_FRAGIFUNIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_if_unit_nfc, LAYOUT_FRAGIFUNITNFC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frag_server_config_info, LAYOUT_FRAGSERVERCONFIGINFO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A layout id missing from the table yields 0, skips the switch and returns null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view with no tag cannot be matched to a layout variant, so this throws instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGIFUNIT: {
          // Only the _0 tag is accepted; any other tag on this layout throws rather than falling
          // back to another binding.
          if ("layout/frag_if_unit_0".equals(tag)) {
            return new FragIfUnitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_if_unit is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGIFUNITNFC: {
          if ("layout/frag_if_unit_nfc_0".equals(tag)) {
            return new FragIfUnitNfcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_if_unit_nfc is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGSERVERCONFIGINFO: {
          if ("layout/frag_server_config_info_0".equals(tag)) {
            return new FragServerConfigInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for frag_server_config_info is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null; otherwise only the tag of views[0] is checked.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so a known layout whose first view is tagged still reaches the final
      // return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A result of 0 means an unknown tag, the same "not found" value the id lookups above use.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdHolder.LAYOUT_IDS_BY_TAG.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id outside 0 to 3.
    return BrNameHolder.BR_NAMES.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeping this map in a nested holder class means it is only built when getLayoutId first reads
   * it, through Java's lazy class initialization.
   */
  private static class LayoutIdHolder {
    static final HashMap<String, Integer> LAYOUT_IDS_BY_TAG = new HashMap<String, Integer>(3);

    static {
      LAYOUT_IDS_BY_TAG.put("layout/frag_if_unit_0", R.layout.frag_if_unit);
      LAYOUT_IDS_BY_TAG.put("layout/frag_if_unit_nfc_0", R.layout.frag_if_unit_nfc);
      LAYOUT_IDS_BY_TAG.put("layout/frag_server_config_info_0", R.layout.frag_server_config_info);
    }
  }
  private static class BrNameHolder {
    /**
     * The keys match the BR constants, so for example id 3 maps back to "viewModel".
     */
    static final SparseArray<String> BR_NAMES = new SparseArray<String>(4);

    static {
      BR_NAMES.put(0, "_all");
      BR_NAMES.put(1, "presenter");
      BR_NAMES.put(2, "result");
      BR_NAMES.put(3, "viewModel");
    }
  }
}
