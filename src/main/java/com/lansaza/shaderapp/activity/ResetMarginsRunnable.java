/*
 * Clears all four margins of the favorites pager's layout params, reaching the pager through the
 * activity stored in a shared holder.
 */
package com.lansaza.shaderapp.activity;

import android.view.ViewGroup;

class ResetMarginsRunnable implements Runnable {

    final FavoritesActivity.ActivityHolder owner;

    ResetMarginsRunnable(FavoritesActivity.ActivityHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) owner.activity.viewPager.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
    }
}
