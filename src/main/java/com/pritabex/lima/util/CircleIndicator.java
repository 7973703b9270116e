/*
 * Draws a horizontal row of dot views, one per ViewPager page, where the current page's dot shows
 * the selected drawable and the rest show the unselected one. Sizes, drawables and animators come
 * from XML attributes or from configureIndicator, and initAnimators replaces zero or negative
 * values with defaults. setViewPager must be called first, because it builds the dots, registers
 * this view as the pager's page listener and applies the selection. After that, onPageSelected
 * swaps drawables and plays the selected animator forwards and, by default, the same animation
 * reversed on the dot being left.
 */
package com.pritabex.lima.util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.annotation.AnimatorRes;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.R;
import com.pritabex.lima.listener.IOnPageSelectedListener;

@SuppressLint("NewApi")
public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

  /**
   * Fallback size in dp, converted to pixels by dip2px whenever a size or spacing is still
   * negative.
   */
  private static final int DEFAULT_SIZE_DP = 5;

  /**
   * Pixel width used for both sides of each dot, set only by setViewPager.
   */
  private int indicatorWidth;
  /**
   * Total gap in pixels between neighbouring dots, split evenly across their left and right
   * margins.
   */
  private int indicatorMargin;
  /**
   * -1 means unset, and initAnimators replaces any negative value with the default size.
   */
  private int indicatorWidthDp = -1;
  private int indicatorHeightDp = -1;
  private int indicatorSpacing = -1;
  @AnimatorRes private int selectedAnimatorId = R.animator.scale_with_alpha;
  @DrawableRes private int selectedDrawableId = R.drawable.indi_on;
  /**
   * 0 means no separate animator, in which case the selected animator is played in reverse for
   * deselection.
   */
  @AnimatorRes private int unselectedAnimatorId = 0;
  @DrawableRes private int unselectedDrawableId = R.drawable.indi_off;
  /**
   * Index of the dot currently drawn as selected; onPageSelected deselects this index before
   * selecting the new one.
   */
  private int currentPosition = 0;
  private Animator selectedAnimator;
  private Animator unselectedAnimator;

  private ViewPager viewPager;
  private IOnPageSelectedListener pageSelectedListener;

  public CircleIndicator(Context context) {
    super(context);
    initView(context, null);
  }

  public CircleIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  @SuppressLint("NewApi")
  private void addIndicator(@DrawableRes int backgroundDrawableId) {
    View indicator = new View(getContext());
    indicator.setBackgroundResource(backgroundDrawableId);
    // Each dot is a square indicatorWidth pixels wide; a margin of 10 puts 5 on each side, leaving
    // 10 between two dots.
    addView(indicator, indicatorWidth, indicatorWidth);
    LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
    lp.leftMargin = indicatorMargin / 2;
    lp.rightMargin = indicatorMargin / 2;
    indicator.setLayoutParams(lp);
  }

  @SuppressLint("NewApi")
  private void addAnimatedIndicator(@DrawableRes int backgroundDrawableId, Animator animator) {
    // The animator is shared by every dot, so a running one is ended before it is retargeted, and
    // when several dots are built only the last one added keeps its animation running.
    if (animator.isRunning()) {
      animator.end();
    }

    View indicator = new View(getContext());
    indicator.setBackgroundResource(backgroundDrawableId);
    addView(indicator, indicatorWidth, indicatorWidth);
    LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
    lp.leftMargin = indicatorMargin / 2;
    lp.rightMargin = indicatorMargin / 2;
    indicator.setLayoutParams(lp);

    animator.setTarget(indicator);
    animator.start();
  }

  @SuppressLint("NewApi")
  private void initAnimators(Context context) {
    // Negative values mean unset; on a density 2.0 screen the 5 dp default becomes 10 px.
    indicatorWidthDp = indicatorWidthDp < 0 ? dip2px(DEFAULT_SIZE_DP) : indicatorWidthDp;
    indicatorHeightDp = indicatorHeightDp < 0 ? dip2px(DEFAULT_SIZE_DP) : indicatorHeightDp;
    indicatorSpacing = indicatorSpacing < 0 ? dip2px(DEFAULT_SIZE_DP) : indicatorSpacing;

    // Animators are only loaded above API 10 and stay null below it; onPageSelected and
    // checkAllIndicator test the same condition before using them.
    if (Build.VERSION.SDK_INT > 10) {
      selectedAnimatorId = (selectedAnimatorId == 0) ? R.animator.scale_with_alpha : selectedAnimatorId;
      selectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId);

      if (unselectedAnimatorId == 0) {
        // With no unselected animator, the selected one is loaded again as a separate instance and
        // run through ReverseInterpolator, so deselection plays the selection animation backwards.
        unselectedAnimator = AnimatorInflater.loadAnimator(context, selectedAnimatorId);
        unselectedAnimator.setInterpolator(new ReverseInterpolator());
      } else {
        unselectedAnimator = AnimatorInflater.loadAnimator(context, unselectedAnimatorId);
      }
    }

    // A zero resource id, for example one passed to configureIndicator, falls back to the bundled
    // drawables.
    selectedDrawableId = (selectedDrawableId == 0) ? R.drawable.indi_on : selectedDrawableId;
    unselectedDrawableId = (unselectedDrawableId == 0) ? R.drawable.indi_off : unselectedDrawableId;
  }

  /**
   * Rebuilds every dot from the adapter's page count, leaving the row empty when there is no
   * adapter or no page; dots are chosen against currentPosition, which is then refreshed from the
   * pager.
   */
  private void recreateIndicators() {
    removeAllViews();

    if (viewPager.getAdapter() == null) {
      return;
    }

    int count = viewPager.getAdapter().getCount();

    if (count <= 0) {
      return;
    }

    for (int i = 0; i < count; i++) {
      int backgroundDrawableId;
      Animator backgroundAnimator;
      if (i == currentPosition) {
        backgroundDrawableId = selectedDrawableId;
        backgroundAnimator = selectedAnimator;
      } else {
        backgroundDrawableId = unselectedDrawableId;
        backgroundAnimator = unselectedAnimator;
      }

      addAnimatedIndicator(backgroundDrawableId, backgroundAnimator);
    }

    currentPosition = viewPager.getCurrentItem();
  }

  private void loadAttributes(Context context, AttributeSet attrs) {
    if (attrs == null) {
      return;
    }

    // The numeric indexes are positions in the CircleIndicator styleable array, so they follow the
    // order in which its attributes are declared; the size defaults are in pixels, 40 wide, 40
    // high and 20 spacing.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleIndicator);
    indicatorWidthDp = ta.getDimensionPixelSize(6, 40);
    indicatorHeightDp = ta.getDimensionPixelSize(4, 40);
    indicatorSpacing = ta.getDimensionPixelSize(5, 20);
    selectedAnimatorId = ta.getResourceId(0, R.animator.scale_with_alpha);
    unselectedAnimatorId = ta.getResourceId(1, 0);
    selectedDrawableId = ta.getResourceId(2, R.drawable.indi_on);
    unselectedDrawableId = ta.getResourceId(3, R.drawable.indi_off);

    ta.recycle();
  }

  private void initView(Context context, AttributeSet attrs) {
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    // Attributes are read first so that initAnimators only fills in what they left unset.
    loadAttributes(context, attrs);
    initAnimators(context);
  }

  /**
   * Brings every dot back in line with the pager's current item. It ends both shared animators
   * first so their old targets stop, then restarts the selected animation on the current dot, and
   * it needs setViewPager to have run.
   */
  public void checkAllIndicator() {
    if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
      return;
    }

    if (Build.VERSION.SDK_INT > 10) {
      if (unselectedAnimator.isRunning()) {
        unselectedAnimator.end();
      }

      if (selectedAnimator.isRunning()) {
        selectedAnimator.end();
      }
    }

    for (int i = 0; i < getChildCount(); i++) {
      View indiView = getChildAt(i);
      if (indiView == null) {
        continue;
      }
      indiView.setBackgroundResource((i == viewPager.getCurrentItem()) ? selectedDrawableId : unselectedDrawableId);
      if (Build.VERSION.SDK_INT > 10 && i == viewPager.getCurrentItem()) {
        selectedAnimator.setTarget(indiView);
        selectedAnimator.start();
      }
    }
    currentPosition = viewPager.getCurrentItem();
  }

  public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin) {
    // Uses the bundled animator and drawables, with 0 as the unselected animator so deselection
    // plays the selection animation in reverse.
    configureIndicator(indicatorWidth, indicatorHeight, indicatorMargin, R.animator.scale_with_alpha, 0,
        R.drawable.indi_on, R.drawable.indi_off);
  }

  public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin,
      @AnimatorRes int selectedAnimatorId, @AnimatorRes int unselectedAnimatorId,
      @DrawableRes int selectedDrawableId, @DrawableRes int unselectedDrawableId) {

    this.indicatorWidthDp = indicatorWidth;
    this.indicatorHeightDp = indicatorHeight;
    this.indicatorSpacing = indicatorMargin;
    this.selectedAnimatorId = selectedAnimatorId;
    this.unselectedAnimatorId = unselectedAnimatorId;
    this.selectedDrawableId = selectedDrawableId;
    this.unselectedDrawableId = unselectedDrawableId;

    // Animators are reloaded at once, but dots already built keep their backgrounds until the next
    // selection change or checkAllIndicator.
    initAnimators(getContext());
  }

  public int dip2px(float dpValue) {
    final float scale = getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which casts to 8.
    return (int) (dpValue * scale + 0.5f);
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  /**
   * The dot at currentPosition is cleared before the new one is painted, so when both are the same
   * index, as in the call from setViewPager, the dot ends up selected; getChildAt returns null for
   * an index with no dot, and such a dot is skipped.
   */
  @Override public void onPageSelected(int position) {
    if (viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 0) {
      return;
    }

    if (Build.VERSION.SDK_INT > 10) {
      if (unselectedAnimator.isRunning()) {
        unselectedAnimator.end();
      }
      if (selectedAnimator.isRunning()) {
        selectedAnimator.end();
      }

      View currentIndicator = getChildAt(currentPosition);
      if (currentIndicator != null) {
        currentIndicator.setBackgroundResource(unselectedDrawableId);
        unselectedAnimator.setTarget(currentIndicator);
        unselectedAnimator.start();
      }

      View selectedIndicator = getChildAt(position);
      if (selectedIndicator != null) {
        selectedIndicator.setBackgroundResource(selectedDrawableId);
        selectedAnimator.setTarget(selectedIndicator);
        selectedAnimator.start();
      }
    } else {
      View currentIndicator = getChildAt(currentPosition);
      if (currentIndicator != null) {
        currentIndicator.setBackgroundResource(unselectedDrawableId);
      }

      View selectedIndicator = getChildAt(position);
      if (selectedIndicator != null) {
        selectedIndicator.setBackgroundResource(selectedDrawableId);
      }
    }

    // Updated before the listener runs, so a listener that calls checkAllIndicator or
    // removeIndicator sees the new position.
    currentPosition = position;

    if (pageSelectedListener != null) {
      pageSelectedListener.onPageSelectedListener(position);
    }
  }

  public void removeIndicator(int position) {
    // Removes only the view, leaving the pager's adapter untouched, and the remaining dots are
    // then repainted against the pager's current item.
    removeViewAt(position);
    checkAllIndicator();
  }

  public void setOnPageSelectedListener(IOnPageSelectedListener pageSelectedListener) {
    this.pageSelectedListener = pageSelectedListener;
  }

  /**
   * Must come before any page event: it stores the dot size and margin, builds the dots, replaces
   * any listener the pager held through setOnPageChangeListener, and selects the current page's
   * dot.
   */
  public void setViewPager(ViewPager viewPager, int indicatorWidth, int indicatorMargin) {
    this.indicatorWidth = indicatorWidth;
    this.indicatorMargin = indicatorMargin;
    this.viewPager = viewPager;
    this.currentPosition = this.viewPager.getCurrentItem();

    recreateIndicators();
    this.viewPager.setOnPageChangeListener(this);
    onPageSelected(currentPosition); // apply the selected state to the current page's indicator
  }

  public void setViewPager(ViewPager viewPager, int indicatorWidth, int indicatorMargin, int unselectedDrawableId, int selectedDrawableId) {
    // The drawables are assigned before delegating, so the dots that setViewPager builds already
    // use them.
    this.unselectedDrawableId = unselectedDrawableId;
    this.selectedDrawableId = selectedDrawableId;
    setViewPager(viewPager, indicatorWidth, indicatorMargin);
  }

  private class ReverseInterpolator implements Interpolator {
    /**
     * Maps animation progress t to |1 - t|, so 0 gives 1 and 1 gives 0, which makes any animator
     * using it run from end to start.
     */
    @Override public float getInterpolation(float value) {
      return Math.abs(1.0f - value);
    }
  }
}
