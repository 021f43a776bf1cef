/*
 * Runs the first-launch walkthrough: a ViewPager of nine IntroPageFragment pages, a row of paging
 * dots and a next/finish button. onCreate builds the fragments and dots, then setupViewPager adds
 * a page-change listener. That listener shrinks the heading of the page being swiped away and
 * moves the dot highlight through updateDotSelection. Once the pager settles on the last page, it
 * relabels the button and starts a pulse. The button moves forward one page at a time until the
 * last page, where openShaderActivity records that the intro was shown and hands over to
 * ShaderActivity. Each page renders its own GradientShader after layout, except the first, which
 * cycles its colour with an animator that follows the fragment's resume and pause.
 */
package com.lansaza.shaderapp.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.ShaderActivity;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.GradientRenderer;
import com.lansaza.shaderapp.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ViewGroup pagingDotsContainer;
    private TextView nextButton;
    /**
     * Created only the first time the pager settles on the last page, then reused; null until
     * then.
     */
    private ValueAnimator pulseAnim;

    /**
     * Dot indices last tinted by updateDotSelection; lastPosition -1 means there is no previous
     * dot, so the first setupPagingDots call tints only dot 0.
     */
    private int currentPosition=0, lastPosition=-1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calling the focus handler directly applies the full-screen window state before any real
        // focus event arrives.
        onWindowFocusChanged(true);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.intro_viewpager);
        pagingDotsContainer = findViewById(R.id.intro_paging_dots_container);
        nextButton = findViewById(R.id.intro_next_actionbtn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls one page forward smoothly; on the last page (index 8 of 9) it leaves the
                // intro instead.
                if(viewPager.getCurrentItem()<fragments.size()-1) viewPager.setCurrentItem(viewPager.getCurrentItem()+1, true);
                else {
                    openShaderActivity();
                }
            }
        });
        // The adapter returns these same instances, which is why the page listener can cast
        // fragments.get(position) back to IntroPageFragment.
        fragments = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Picks one preset gradient per index; each colour array holds one to three colours,
            // which is what updateHexColors and the page heading handle.
            GradientShader gradient = i ==0? new GradientShader(0, new int[]{Color.DKGRAY}, 0,1, false) :
                    i ==1? new GradientShader(0, new int[]{0xffbf9d21}, 0,1, false) :
                            i ==2?new GradientShader(0, new int[]{0xff1e28bc, 0xffa955c8}, 1,1, false) :
                                    i ==3? new GradientShader(0, new int[]{0xff57a3b0, 0xffa06123, 0xffba3079}, 2,1, false) :
                                            i ==4? new GradientShader(0, new int[]{0xffad7925, 0xff9e4f5b, 0xff84222d}, 1,7, true) :
                                                    i ==5? new GradientShader(1, new int[]{0xff1e7480, 0xffd8d2b4}, 4,1, false) :
                                                            i ==6? new GradientShader(1, new int[]{0xff0d1859, 0xffbb2c1f, 0xfffaf03f}, 2,1, false) :
                                                                    i ==7? new GradientShader(1, new int[]{0xff581f7b, 0xff1f2249, 0xff7726b2}, 4,7, true) :
                                                                            i ==8? new GradientShader(2, new int[]{0xff487428, 0xffd6b200, 0xff487428}, 4,1, false) :
                                                                                    new GradientShader(1, new int[]{0xff433d40, 0xff597028}, 6,13, false);
            // Only page 0 gets COLOR_ANIM, which shows the logo and animates its single colour;
            // the other pages render their gradient once.
            fragments.add(new IntroPageFragment().setGradient(gradient).setPageType(i ==0? IntroPageFragment.PageType.COLOR_ANIM : IntroPageFragment.PageType.DEFAULT));
        }

        // Dots are built before the adapter is set; they depend only on fragments.size() and the
        // initial highlight of dot 0.
        setupPagingDots();
        setupViewPager();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Resets the static cutout flag on ShaderActivity before calling its hideSystemUi on
            // this window.
            ShaderActivity.hasDisplayCutout = false;
            ShaderActivity.hideSystemUi(getWindow());
        }
    }

    private void setupPagingDots() {
        // Each dot is 8 converted to pixels through ScreenMetrics, with half that size as the
        // margin on every side.
        int dotSize = ScreenMetrics.getInstance(this).toPixels(8);
        // Clears earlier dots so that a repeated call does not leave duplicates.
        if (pagingDotsContainer.getChildCount() > 0)
            pagingDotsContainer.removeAllViews();
        for (int i=0; i<fragments.size(); i++) {
            View v = new View(this);
            v.setLayoutParams(new LinearLayout.LayoutParams(dotSize, dotSize));

            // The cast holds because the LinearLayout.LayoutParams set just above extend
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            int dotMargin = (dotSize)/2;
            marginLayoutParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
            v.setBackgroundResource(R.drawable.round_text_selection_drawable_16dp);
            pagingDotsContainer.addView( v);
        }
        // With the starting values (-1, 0), only dot 0 is tinted as selected.
        updateDotSelection(lastPosition, currentPosition);
    }
    private void setupViewPager() {
        // The adapter shares the activity's fragment list; its resume-only-current behaviour is
        // what pauses and resumes the first page's colour animator as the user pages.
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter( introPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Shrinks the heading of the page on the left of the swipe as it moves out: at
            // positionOffset 0.5 it is drawn at half size, and at rest (offset 0) it is back to
            // full size.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((IntroPageFragment)fragments.get(position)).getHeadingContainer().setScaleX(1- positionOffset);
                ((IntroPageFragment)fragments.get(position)).getHeadingContainer().setScaleY(1- positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the highlight as soon as a page is chosen, before the scroll settles.
                updateDotSelection( currentPosition, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dot re-sync and button changes happen only when the pager is idle. Every other
                // state is ignored.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Re-syncs after settling; when onPageSelected has already moved the
                    // highlight, currentPosition equals the current item and updateDotSelection
                    // returns at once.
                    updateDotSelection(currentPosition, viewPager.getCurrentItem());
                    if (viewPager.getCurrentItem() == fragments.size()-1) {
                        nextButton.setText(getString(R.string.finish));
                        // Puts the button back to full size before the pulse starts again.
                        nextButton.setScaleX(1);
                        nextButton.setScaleY(1);
                        if (pulseAnim==null) {
                            // Pulses from full size down to 0.9 and back, 300 ms each way, until
                            // cancelled.
                            pulseAnim = ValueAnimator.ofFloat(1,.9f);
                            pulseAnim.setRepeatCount(ValueAnimator.INFINITE);
                            pulseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
                            pulseAnim.setDuration(300);
                            pulseAnim.setRepeatMode(ValueAnimator.REVERSE);
                            pulseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    nextButton.setScaleX((float) animation.getAnimatedValue());
                                    nextButton.setScaleY((float) animation.getAnimatedValue());
                                }
                            });
                        } else if (pulseAnim.isPaused()) {
                            // A paused pulse continues where it stopped; the return skips the
                            // start() call below.
                            pulseAnim.resume();
                            return;
                        }
                        // Reached after first creation and after a cancel in the branch below,
                        // since a cancelled animator does not count as paused.
                        pulseAnim.start();
                    } else {
                        // Leaving the last page restores the label and stops a running pulse.
                        nextButton.setText(getString(R.string.next));
                        if (pulseAnim!=null && pulseAnim.isRunning())
                            pulseAnim.cancel();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The finish pulse repeats forever, so it ends with the screen.
        if (pulseAnim != null) pulseAnim.cancel();
        super.onDestroy();
    }

    private void openShaderActivity() {
        // Marks the intro as shown in AppPreferences, then replaces this activity with
        // ShaderActivity.
        AppPreferences.getDefaultInstance().setIntroShown(true);
        startActivity(new Intent(this, ShaderActivity.class));
        finish();
        // Comes right after startActivity and finish so that the switch uses a fade instead of the
        // default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * Tints the dot at lastPosition light and the dot at position dark, each fading in from 25%
     * alpha, and stores both in the fields of the same names. For a move from page 2 to 3, child 2
     * gets white_alpha_85, child 3 gets black_30_alpha_75, this.lastPosition becomes 2 and
     * currentPosition becomes 3. Indices below 0 or past the dot count are skipped, and equal
     * arguments change nothing.
     */
    public void updateDotSelection(int lastPosition, int position) {
        if (lastPosition == position)
            return;

        if (lastPosition>=0 && pagingDotsContainer.getChildCount()>lastPosition) {
            pagingDotsContainer.getChildAt(lastPosition).setAlpha(.25f);
            pagingDotsContainer.getChildAt(lastPosition).animate().alpha(1).start();
            pagingDotsContainer.getChildAt(lastPosition).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white_alpha_85)));
            this.lastPosition = lastPosition;
        }

        if (position >=0 && pagingDotsContainer.getChildCount()>position) {
            pagingDotsContainer.getChildAt(position).setAlpha(.25f);
            pagingDotsContainer.getChildAt(position).animate().alpha(1).start();
            pagingDotsContainer.getChildAt(position).setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black_30_alpha_75)));
            currentPosition = position;
        }
    }

    /**
     * Serves the fragment instances that were built in advance, in list order, with the count
     * following the list size.
     */
    public static class IntroPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public IntroPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            // Only the visible page is moved to resumed, so each fragment's onResume and onPause
            // run as the user pages.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * One intro page. The activity sets gradient and pageType through the chaining setters before
     * the fragment is attached. onCreate derives a foreground colour from the gradient, and
     * onViewCreated fills the views once the layout has run.
     */
    public static class IntroPageFragment extends Fragment {

        GradientShader gradient;
        private ImageView previewImage;
        private TextView pageHeading, gradientInfoHeading, gradientInfoSummary;
        private ViewGroup hexContainer1, hexContainer2, hexContainer3;
        private View headingContainer, logoImage;
        /**
         * Created only on COLOR_ANIM pages; on DEFAULT pages it stays null, so the lifecycle
         * checks below do nothing.
         */
        private ValueAnimator colorAnimator;
        /**
         * White at alpha 128, set in onViewCreated and used either as the heading tint or
         * composited over currentColor.
         */
        int defaultColor;
        /**
         * Starts as ColorUtils.pickForegroundColor(gradient); DEFAULT pages may blend it, and
         * COLOR_ANIM pages overwrite it on each animation frame.
         */
        int currentColor;

        private PageType pageType = PageType.DEFAULT;

        IntroPageFragment setPageType(PageType pageType) {
            this.pageType = pageType;
            return this;
        }

        IntroPageFragment setGradient(GradientShader gradient) {
            this.gradient = gradient;
            return this;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return getLayoutInflater().inflate(R.layout.fragment_intro_page, container, false);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads gradient before any view exists, so setGradient must already have been called.
            currentColor = ColorUtils.pickForegroundColor(gradient);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            defaultColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, 128);
            pageHeading = view.findViewById(R.id.intro_page_heading);
            previewImage = view.findViewById(R.id.intro_preview_imageview);
            logoImage = view.findViewById(R.id.intro_logo_imageview);
            headingContainer = view.findViewById(R.id.intro_text_heading_container);
            gradientInfoHeading = headingContainer.findViewById(R.id.intro_gradient_info_heading);
            gradientInfoSummary = headingContainer.findViewById(R.id.intro_gradient_info_summary);
            hexContainer1 = headingContainer.findViewById(R.id.intro_gradient_info_hex1);
            hexContainer2 = headingContainer.findViewById(R.id.intro_gradient_info_hex2);
            hexContainer3 = headingContainer.findViewById(R.id.intro_gradient_info_hex3);

            // The logo is shown only on the COLOR_ANIM page.
            logoImage.setVisibility(pageType == PageType.COLOR_ANIM? View.VISIBLE:View.GONE);
            gradientInfoHeading.setText(gradient.getDescription());

            // Posting defers the work until the preview image has been laid out, so getWidth and
            // getHeight give the size the bitmap is rendered at.
            previewImage.post(new Runnable() {
                @Override
                public void run() {
                    if (pageType == PageType.DEFAULT) {
                        // With a seek position above 1, translucent white is laid over
                        // currentColor and the result is made opaque for the heading tint;
                        // otherwise the translucent white is used as it is.
                        if (gradient.getGradientSeekPosition() > 1) {
                            currentColor = androidx.core.graphics.ColorUtils.compositeColors(defaultColor, currentColor);
                            currentColor = ColorUtils.withFullAlpha(currentColor);
                            headingContainer.setBackgroundTintList(ColorStateList.valueOf(currentColor));
                        } else headingContainer.setBackgroundTintList(ColorStateList.valueOf(defaultColor));
                        previewImage.setImageBitmap(GradientRenderer.renderGradient(previewImage.getWidth(), previewImage.getHeight(), gradient));
                        gradientInfoSummary.setText(gradient.getFullDescription());
                        // Only counts of one to three colours set a heading; any other count
                        // leaves the layout's text in place.
                        if (gradient.getColors().length == 1)
                            pageHeading.setText("Single-Color | Solid");
                        else if (gradient.getColors().length == 2)
                            pageHeading.setText("2-Color | " + gradient.getDescription());
                        else if (gradient.getColors().length == 3)
                            pageHeading.setText("3-Color | " + gradient.getDescription());

                        updateHexColors();
                    }else if (pageType == PageType.COLOR_ANIM) {
                        // Goes from red to green to blue and back, 5 s per direction, without end.
                        colorAnimator= ValueAnimator.ofArgb(Color.rgb(160,15,15) ,Color.rgb(15,160,15) ,Color.rgb(15,15,160) );
                        colorAnimator.setRepeatMode(ValueAnimator.REVERSE);
                        colorAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        colorAnimator.setDuration(5000);
                        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                currentColor = (int) animation.getAnimatedValue();
                                // Writes the animated colour into the gradient's own colour array,
                                // so updateHexColors below shows it as the first swatch and hex
                                // value.
                                gradient.getColors()[0] = currentColor;
                                previewImage.setBackgroundColor(currentColor);
                                headingContainer.setBackgroundTintList(ColorStateList.valueOf(defaultColor));
                                gradientInfoHeading.setText("Create Colorful Gradients and Patterns.");
                                gradientInfoSummary.setText("Most intuitive, elegant and feature packed gradient wallpaper creator app.");

                                updateHexColors();
                            }
                        });
                        colorAnimator.start();
                    }
                }
            });

        }

        public View getHeadingContainer() {
            return headingContainer;
        }

        /**
         * Shows and fills one swatch container per colour, up to three: child 0 is tinted with the
         * colour and child 1 shows ColorUtils.toHashHex of it. Colours past the third are ignored,
         * and containers for absent colours keep their layout visibility.
         */
        void updateHexColors() {
            for(int i=0; i<gradient.getColors().length; i++) {
                if (i == 0) {
                    hexContainer1.setVisibility(View.VISIBLE);
                    ( (ImageView)hexContainer1.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    ( (TextView)hexContainer1.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[0]));
                } else if (i == 1) {
                    hexContainer2.setVisibility(View.VISIBLE);
                    ( (ImageView)hexContainer2.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    ( (TextView)hexContainer2.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[1]));
                } else if (i == 2) {
                    hexContainer3.setVisibility(View.VISIBLE);
                    ( (ImageView)hexContainer3.getChildAt(0)).setColorFilter(gradient.getColors()[i]);
                    ( (TextView)hexContainer3.getChildAt(1)).setText(ColorUtils.toHashHex(gradient.getColors()[2]));
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The colour animation draws on this view, so it ends with it. onViewCreated starts a
            // new one for the next view.
            if (colorAnimator != null) colorAnimator.cancel();
        }

        @Override
        public void onPause() {
            super.onPause();

            // Pausing rather than cancelling lets onResume continue from the same colour; under
            // the adapter's resume-only-current behaviour this runs when the page is swiped away.
            if (colorAnimator != null && colorAnimator.isRunning())
                colorAnimator.pause();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Resumes only an animator paused in onPause; a running or cancelled one is left
            // alone.
            if (colorAnimator != null && colorAnimator.isPaused())
                colorAnimator.resume();
        }

        enum PageType {
            DEFAULT, COLOR_ANIM
        }
    }
}
