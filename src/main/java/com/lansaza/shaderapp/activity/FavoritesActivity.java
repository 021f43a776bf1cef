/*
 * Shows the user's saved gradients and the in-built gradients in a two-page tabbed pager. Premium
 * state comes from a launch intent extra or, when that extra is absent, from a BillingManager
 * callback that pushes the result into both live pages. For non-premium users an ad manager is
 * fetched and an event is recorded on it one second later. A one-time Spotlight tutorial switches
 * to the second page after the first layout. Up and back navigation rebuild a parent back stack
 * when this activity is task root or outside the app's task, and favorites are saved on every
 * stop.
 */
package com.lansaza.shaderapp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.SimpleTarget;

import com.android.billingclient.api.Purchase;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderActivity;
import com.lansaza.shaderapp.ShaderApplication;
import com.lansaza.shaderapp.ads.InterstitialAdManager;
import com.lansaza.shaderapp.billing.BillingManager;
import com.lansaza.shaderapp.dialog.FavoritesFragment;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends AppCompatActivity {

    private static final String TAG = FavoritesActivity.class.getSimpleName();

    /**
     * Package-private so that ResetMarginsRunnable can read it through an ActivityHolder.
     */
    ViewPager viewPager;

    /**
     * Holds the activity for ResetMarginsRunnable.
     */
    static class ActivityHolder {
        FavoritesActivity activity;
    }

    /**
     * Created only when the launch intent carries no premium extra and null otherwise, which is
     * why onDestroy checks it before ending the connection.
     */
    private BillingManager billingHelper;
    /**
     * Stays null for premium users, because it is assigned only on the two non-premium paths in
     * onCreate and onPurchaseHandled.
     */
    private InterstitialAdManager promoManager;
    /**
     * Read by the pager adapter's constructor when the fragments are built. On the extra path it
     * is set before createPagerAdapter runs. On the billing path it is still false at that point
     * and is corrected later by onPurchaseHandled.
     */
    private boolean isPremium;

    /**
     * Both fragments are built once, up front, and getItem returns the page that is shown: after a
     * recreation the pager reuses the fragments that the fragment manager restored, so
     * instantiateItem puts those in the list. That is what lets onPurchaseHandled cast getItem
     * results and call setPremium on the live pages.
     */
    public class FavoritesPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        public FavoritesPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
            // Position 0 is the user's own favorites and position 1 is the in-built list, matching
            // getPageTitle.
            fragments.add(FavoritesFragment.newInstance(0, isPremium));
            fragments.add(FavoritesFragment.newInstance(1, isPremium));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the two fragments added in the constructor, because getItem indexes the
            // list directly and any larger count would throw.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.my_favorites) : "In-Built";
        }
    }

    private FragmentPagerAdapter createPagerAdapter() {
        // With this behavior only the visible page reaches RESUMED, and the other page is held at
        // STARTED.
        return new FavoritesPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    private void scheduleDelayedPromo() {
        // The no-argument Handler binds to the calling thread's looper, the main thread here, so
        // the event is recorded on the UI thread 1000 ms after scheduling.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (promoManager != null) {
                    promoManager.recordEvent(5);
                }
            }
        }, 1000);
    }

    private void prepareBilling() {
    }

    private void onBillingReady() {
        // Both callers assign promoManager immediately before calling this, so the delayed
        // runnable normally sees a non-null manager.
        scheduleDelayedPromo();
    }

    private void showTutorialIfNeeded() {
        // Defaults to true, so the tutorial shows on first run. Only the tutorial's onEnded() callback
        // clears it.
        boolean needTut = ShaderApplication.getPreferences()
                .getBoolean("pref_tut_needed_fav", true);
        if (needTut) {
            // Waits for the first layout because showGradientTutorial positions the spotlight from
            // the pager's getTop and getRight, which are still zero before layout.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first, so later layout passes do not restart the tutorial.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Switches to the in-built page, which is the page the tutorial text
                    // describes.
                    viewPager.setCurrentItem(1);
                    showGradientTutorial();
                }
            });
        }
    }

    // Spotlight on the in-built tab explaining the long-press gesture
    private void showGradientTutorial() {
        // Everything scales with the pager's right edge. For example, top 200 and right 1080 give
        // a margin of 800, a circle centre of (100, 560), a radius of 378 and an overlay text y of
        // 1000.
        float tutorialBottomMargin = viewPager.getRight() / 1.35f;
        SimpleTarget infoViewTarget = new SimpleTarget.Builder(this)
                .setPoint(viewPager.getTop() / 2f, viewPager.getTop() + viewPager.getRight() / 3f)
                .setShape(new Circle(viewPager.getRight() * 0.35f))
                .setTitle("Gradient Info")
                .setDescription("Tap and hold the favorite gradient for more info.")
                .setOverlayPoint(0, viewPager.getTop() + tutorialBottomMargin)
                .build();
        infoViewTarget.getView().setPadding(
                ScreenMetrics.getInstance(this).toPixels(24), 0,
                ScreenMetrics.getInstance(this).toPixels(24), 0
        );
        // Touching outside also closes the spotlight, and either way onEnded clears the
        // preference, so the tutorial runs at most once per install.
        Spotlight.with(this)
                .setOverlayColor(R.color.background)
                .setAnimation(new DecelerateInterpolator(1.5f))
                .setDuration(1000L)
                .setTargets(new SimpleTarget[]{infoViewTarget})
                .setClosedOnTouchedOutside(true)
                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onEnded() {
                        ShaderApplication.getPreferences().edit()
                                .putBoolean("pref_tut_needed_fav", false)
                                .apply();
                    }
                }).start();
    }

    /**
     * Called from onCreate and again whenever the window regains focus, since the system can drop
     * these visibility flags while other windows hold focus. On API 23 and up, dark status-bar
     * icons suit the white status bar. Older versions cannot draw dark icons, so they hide the
     * status bar with FULLSCREEN instead.
     */
    public void setSystemUiFlags(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            window.getDecorView().setFitsSystemWindows(true);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes this activity first. A parent stack is then started only when
        // this activity is task root or outside the app's task, and otherwise normal back
        // behaviour alone applies.
        super.onBackPressed();

        // Uses the parent declared for this activity, falling back to ShaderActivity when none is
        // declared.
        Intent upIntent = NavUtils.getParentActivityIntent(FavoritesActivity.this);
        if (upIntent == null) {
            upIntent = new Intent(FavoritesActivity.this, ShaderActivity.class);
        }

        if (NavUtils.shouldUpRecreateTask(FavoritesActivity.this, upIntent) || isTaskRoot()) {
            // This activity is NOT part of this app's task, so create a new task
            // when navigating up, with a synthesized back stack.
            TaskStackBuilder.create(FavoritesActivity.this)
                    // Add all of this activity's parents to the back stack
                    .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                    .startActivities();

            // The slide transition is applied only when a new stack was started.
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A white status bar, paired with the light-status-bar flag set next.
        getWindow().setStatusBarColor(Color.WHITE);
        setSystemUiFlags(getWindow());

        setContentView(R.layout.activity_favorites);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.my_favorites);

        viewPager = findViewById(R.id.viewpager);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);

        // Check for the intent extra indicating if the user is premium.
        if (getIntent() != null && getIntent().hasExtra("extra_str_is_premium")) {
            // With the extra present it is trusted and billing is skipped entirely, so
            // billingHelper stays null.
            isPremium = getIntent().getBooleanExtra("extra_str_is_premium", false);

            // We only set up the promo manager if the user is NOT premium
            if (!isPremium) {
                promoManager = InterstitialAdManager.getInstance(this);
                prepareBilling();
                onBillingReady();
            }
        } else {
            // Without the extra, the pages are built below with isPremium false and are updated
            // when onPurchaseHandled reports the real state.
            billingHelper = new BillingManager(this, new BillingManager.BillingListener() {
                @Override
                public void onSetupFinished(int billingResponse) {
                    if (billingHelper != null) {
                        billingHelper.showBillingError(billingResponse, FavoritesActivity.this);
                    }
                }

                @Override
                public void onPurchasesLoaded(int responseCode, List<Purchase> purchases) {
                }

                @Override
                public void onPurchaseHandled(Purchase purchase, boolean isPremium) {
                    FavoritesActivity.this.isPremium = isPremium;
                    // Covers a callback that arrives before setAdapter. The casts rely on the
                    // adapter keeping the live fragments, as its class comment describes.
                    if (viewPager.getAdapter() != null) {
                        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                            ((FavoritesFragment)
                                    ((FragmentPagerAdapter) viewPager.getAdapter())
                                            .getItem(i)).setPremium(isPremium);
                        }
                    }
                    // Each non-premium result fetches the ad manager and schedules another delayed
                    // event.
                    if (!isPremium) {
                        prepareBilling();
                        promoManager = InterstitialAdManager.getInstance(
                                FavoritesActivity.this);
                        onBillingReady();
                    }
                }
            });
        }

        // Built after the premium state from the extra is known, so the fragments receive it
        // through newInstance.
        FragmentPagerAdapter adapter = createPagerAdapter();
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // The tab strip is bound after the adapter is set, so that it can read the page count and
        // titles.
        viewPagerTab.setViewPager(viewPager);
        // Runs last, because the tutorial's setCurrentItem(1) needs the adapter attached.
        showTutorialIfNeeded();
    }

    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.endConnection();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent == null) {
                    upIntent = new Intent(this, ShaderActivity.class);
                }

                // Same rule as onBackPressed: the stack is rebuilt when this activity is task root
                // or belongs to another task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                                    // Navigate up to the closest parent
                            .startActivities();
                } else {
                    // Brings the existing parent forward, and finish makes sure this activity is
                    // gone.
                    NavUtils.navigateUpTo(this, upIntent);
                    finish();
                }

                // The exit animation is applied in both branches.
                overridePendingTransition(0, R.anim.slide_to_right);
                break;
        }
        // Home still falls through to the superclass after being handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        // Persisting on every stop covers leaving by back, by up or by the home button.
        ShaderApplication.getSettings().getShaderPrefs().saveFavorites();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setSystemUiFlags(getWindow());
        }
    }
}
