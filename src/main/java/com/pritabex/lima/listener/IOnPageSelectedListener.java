/*
 * Single callback that is handed the position of a page when it is selected.
 */
package com.pritabex.lima.listener;

public interface IOnPageSelectedListener {
    public void onPageSelectedListener(int position);
}
