/*
 * Full-screen options dialog for automatic wallpaper changes: an enable switch, interval, source
 * and scheme radio groups, and six randomizer toggles in a SelectorLinearLayout. onCreate derives
 * all tint colors from the current shader. onViewCreated then binds the views, loads every value
 * from PrefsAccessor into fields and widgets, attaches listeners and plays the entrance animation,
 * in that order. Listeners only update the fields and restyle buttons; nothing is stored until
 * Done writes all five values, saves and closes, while Cancel closes without writing.
 */
package com.lansaza.shaderapp.dialog;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import androidx.transition.TransitionManager;

import com.lansaza.shaderapp.R;
import com.lansaza.shaderapp.custom.SelectorLinearLayout;
import com.lansaza.shaderapp.model.GradientShader;
import com.lansaza.shaderapp.utils.AppPreferences;
import com.lansaza.shaderapp.utils.ColorUtils;
import com.lansaza.shaderapp.utils.PrefsAccessor;
import com.lansaza.shaderapp.utils.Randomizer;

import java.util.Arrays;

/**
 * Supplies the root view, content view and colors that OptionDialogFragment uses to tint the
 * dialog.
 */
public class AutoWallDialogFragment extends OptionDialogFragment
{
    private View rootView;
    private View contentView;
    private View doneButton;
    private View cancelButton;
    private SwitchCompat enableSwitch;
    private RadioGroup intervalGroup;
    private RadioGroup sourceGroup;
    private RadioGroup schemeGroup;
    private SelectorLinearLayout selectorLayout;
    /**
     * Current set of six randomize flags; replaced by a new instance on each toggle and written to
     * prefs on Done.
     */
    private Randomizer randomizer;

    /**
     * Working copies of the stored settings; each index is a child position in its radio group.
     */
    private boolean enabled;
    private int intervalIndex;
    private int sourceIndex;
    private int schemeIndex;

    /**
     * These colors are filled in onCreate from the shader's accent color and are read by every
     * restyling path.
     */
    private int selectedTint;
    private int defaultTextColor;
    private int defaultTint;
    private int accentColor;
    private int backgroundColor;
    private int overlayColor;

    public static AutoWallDialogFragment newInstance()
    {
        return new AutoWallDialogFragment();
    }

    /**
     * restyles each group so the child at the stored index gets selectedTint, accentColor and the
     * medium typeface and the rest the defaults; needs the colors computed in onCreate
     */
    private void applyColors()
    {
        // The switch's thumb and track colors depend on accentColor and selectedTint, so this also
        // needs the values from onCreate.
        tintSwitch(enableSwitch);

        for(int i = 0; i < intervalGroup.getChildCount(); i++)
        {
            // mutate() keeps each button's tint to itself instead of sharing it through the common
            // background drawable.
            intervalGroup.getChildAt(i).getBackground().mutate().setTint(i == intervalIndex ? selectedTint : defaultTint);
            ((RadioButton) intervalGroup.getChildAt(i)).setTextColor(i == intervalIndex ? accentColor : defaultTextColor);
            ((RadioButton) intervalGroup.getChildAt(i)).setTypeface(i == intervalIndex ? Typeface.create("sans-serif-medium", Typeface.BOLD) : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }

        for(int i = 0; i < sourceGroup.getChildCount(); i++)
        {
            sourceGroup.getChildAt(i).getBackground().mutate().setTint(i == sourceIndex ? selectedTint : defaultTint);
            ((RadioButton) sourceGroup.getChildAt(i)).setTextColor(i == sourceIndex ? accentColor : defaultTextColor);
            ((RadioButton) sourceGroup.getChildAt(i)).setTypeface(i == sourceIndex ? Typeface.create("sans-serif-medium", Typeface.BOLD) : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }

        for(int i = 0; i < schemeGroup.getChildCount(); i++)
        {
            schemeGroup.getChildAt(i).getBackground().mutate().setTint(i == schemeIndex ? selectedTint : defaultTint);
            ((RadioButton) schemeGroup.getChildAt(i)).setTextColor(i == schemeIndex ? accentColor : defaultTextColor);
            ((RadioButton) schemeGroup.getChildAt(i)).setTypeface(i == schemeIndex ? Typeface.create("sans-serif-medium", Typeface.BOLD) : Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        }

        // The selector gets the same selected and default palette as the radio buttons.
        selectorLayout.setSelectionColor(selectedTint);
        selectorLayout.setSelectionTextColor(accentColor);
        selectorLayout.setDefaultColor(defaultTint);
        selectorLayout.setDefaultTextColor(defaultTextColor);
    }

    /**
     * Finds the position of the child with the given id; a null parent gives -1, and an id that
     * matches no child gives 0, the first position.
     */
    private int indexOfChildId(ViewGroup parent, int id)
    {
        if(parent == null) return -1;
        for(int i = 0; i < parent.getChildCount(); i++)
        {
            if(id == parent.getChildAt(i).getId()) return i;
        }
        return 0;
    }

    /**
     * Positions 0 to 5 must follow the same order as the cases in the selection listener: color
     * count, color, direction, gradient type, gradient size, texture toggle.
     */
    private void applyRandomizer(Randomizer randomizer)
    {
        selectorLayout.setSelection(0, randomizer.getRandomizeColorCount());
        selectorLayout.setSelection(1, randomizer.getRandomizeColor());
        selectorLayout.setSelection(2, randomizer.getRandomizeDirection());
        selectorLayout.setSelection(3, randomizer.getRandomizeGradientType());
        selectorLayout.setSelection(4, randomizer.getRandomizeGradientSize());
        selectorLayout.setSelection(5, randomizer.getRandomizeTextureToggle());
    }

    private void bindViews(View root)
    {
        doneButton = root.findViewById(R.id.dialog_auto_wallpaper_done);
        cancelButton = root.findViewById(R.id.dialog_auto_wallpaper_cancel);
        enableSwitch = root.findViewById(R.id.dialog_auto_wall_switch);
        intervalGroup = root.findViewById(R.id.dialog_auto_wall_interval_radiogroup);
        sourceGroup = root.findViewById(R.id.dialog_auto_wall_source_radiogroup);
        schemeGroup = root.findViewById(R.id.dialog_auto_wall_scheme_radiogroup);
        selectorLayout = root.findViewById(R.id.selector_linearlayout);
    }

    /**
     * Called with sourceIndex == 0, so the scheme group and randomizer toggles only show and
     * accept input for the first source.
     */
    private void setSchemeEnabled(boolean enabled)
    {
        for(int i = 0; i < schemeGroup.getChildCount(); i++)
        {
            schemeGroup.getChildAt(i).setSelected(enabled);
            schemeGroup.getChildAt(i).setEnabled(enabled);
        }

        for(int i = 0; i < selectorLayout.getChildCount(); i++)
        {
            selectorLayout.getChildAt(i).setEnabled(enabled);
        }
        // beginDelayedTransition must come before the visibility changes so that the layout change
        // animates; the scheme group's parent and the selector's grandparent are the containers
        // that hide.
        TransitionManager.beginDelayedTransition((ViewGroup) rootView);
        ((View) schemeGroup.getParent()).setVisibility(enabled ? View.VISIBLE : View.GONE);
        ((View) selectorLayout.getParent().getParent()).setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void animateEntrance()
    {
        // The content starts transparent at 66 percent size and, after 100 ms, grows to full size
        // and opacity over 200 ms.
        contentView.setAlpha(0f);
        contentView.setScaleX(0.66f);
        contentView.setScaleY(0.66f);

        contentView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(100)
                .setDuration(200)
                .start();
    }

    private void setListeners()
    {
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // All five working values are written before save(), then closeWithResult(false)
                // reports a confirmed close.
                PrefsAccessor.from(requireContext()).prefs().setActive(enabled);
                PrefsAccessor.from(requireContext()).prefs().setIntervalIndex(intervalIndex);
                PrefsAccessor.from(requireContext()).prefs().setSourceIndex(sourceIndex);
                PrefsAccessor.from(requireContext()).prefs().setSchemeIndex(schemeIndex);
                PrefsAccessor.from(requireContext()).prefs().setRandomizer(randomizer);
                PrefsAccessor.from(requireContext()).prefs().save();
                closeWithResult(false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // No prefs are written, so the next restoreState shows the previously saved
                // values.
                closeWithResult(true);
            }
        });

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only the field changes; the new value is stored when Done is pressed.
                enabled = isChecked;
            }
        });

        intervalGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            // Captured when the listener is built, which is after restoreState checked the stored
            // button.
            int selectedId = intervalGroup.getCheckedRadioButtonId();

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Only the previous and new buttons are restyled, instead of a full applyColors
                // pass; the previous id must belong to the group, which the captured id above
                // ensures at first.
                RadioButton previousButton = group.findViewById(selectedId);
                RadioButton checkedButton = group.findViewById(checkedId);

                previousButton.getBackground().mutate().setTint(defaultTint);
                previousButton.setTextColor(defaultTextColor);
                checkedButton.getBackground().mutate().setTint(selectedTint);
                checkedButton.setTextColor(accentColor);
                previousButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                checkedButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                selectedId = checkedId;
                // The stored value is a child position, derived from the checked id.
                intervalIndex = indexOfChildId(group, checkedId);
            }
        });

        sourceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            int selectedId = sourceGroup.getCheckedRadioButtonId();

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton previousButton = group.findViewById(selectedId);
                RadioButton checkedButton = group.findViewById(checkedId);

                previousButton.getBackground().mutate().setTint(defaultTint);
                previousButton.setTextColor(defaultTextColor);
                checkedButton.getBackground().mutate().setTint(selectedTint);
                checkedButton.setTextColor(accentColor);
                previousButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                checkedButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                selectedId = checkedId;
                sourceIndex = indexOfChildId(group, checkedId);
                // Switching source also shows or hides the scheme and randomizer sections.
                setSchemeEnabled(sourceIndex == 0);
            }
        });

        schemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            int selectedId = schemeGroup.getCheckedRadioButtonId();

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton previousButton = group.findViewById(selectedId);
                RadioButton checkedButton = group.findViewById(checkedId);

                previousButton.getBackground().mutate().setTint(defaultTint);
                previousButton.setTextColor(defaultTextColor);
                checkedButton.getBackground().mutate().setTint(selectedTint);
                checkedButton.setTextColor(accentColor);
                previousButton.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                checkedButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
                selectedId = checkedId;
                schemeIndex = indexOfChildId(group, checkedId);
            }
        });

        selectorLayout.setOnSelectionChangedListener(new SelectorLinearLayout.OnSelectionChangedListener()
        {
            @Override
            public void onSelectionChanged(int index, boolean isSelected)
            {
                Log.d("onSelectionChanged", "onSelectionChanged: index= " + index + " | isSelected= " + isSelected);
                // A fresh builder copies the other five flags from the current randomizer and
                // takes isSelected only for the toggled index; for example, index 2 with
                // isSelected true turns direction randomizing on and keeps the rest.
                Randomizer.RandomizerBuilder rBuilder = new Randomizer.RandomizerBuilder();
                switch(index)
                {
                    case 0:
                    {
                        rBuilder.setRandomizeColorCount(isSelected);
                        rBuilder.setRandomizeColor(randomizer.getRandomizeColor());
                        rBuilder.setRandomizeDirection(randomizer.getRandomizeDirection());
                        rBuilder.setRandomizeGradientType(randomizer.getRandomizeGradientType());
                        rBuilder.setRandomizeGradientSize(randomizer.getRandomizeGradientSize());
                        rBuilder.setRandomizeTextureToggle(randomizer.getRandomizeTextureToggle());
                        break;
                    }
                    case 1:
                    {
                        rBuilder.setRandomizeColorCount(randomizer.getRandomizeColorCount());
                        rBuilder.setRandomizeColor(isSelected);
                        rBuilder.setRandomizeDirection(randomizer.getRandomizeDirection());
                        rBuilder.setRandomizeGradientType(randomizer.getRandomizeGradientType());
                        rBuilder.setRandomizeGradientSize(randomizer.getRandomizeGradientSize());
                        rBuilder.setRandomizeTextureToggle(randomizer.getRandomizeTextureToggle());
                        break;
                    }
                    case 2:
                    {
                        rBuilder.setRandomizeColorCount(randomizer.getRandomizeColorCount());
                        rBuilder.setRandomizeColor(randomizer.getRandomizeColor());
                        rBuilder.setRandomizeDirection(isSelected);
                        rBuilder.setRandomizeGradientType(randomizer.getRandomizeGradientType());
                        rBuilder.setRandomizeGradientSize(randomizer.getRandomizeGradientSize());
                        rBuilder.setRandomizeTextureToggle(randomizer.getRandomizeTextureToggle());
                        break;
                    }
                    case 3:
                    {
                        rBuilder.setRandomizeColorCount(randomizer.getRandomizeColorCount());
                        rBuilder.setRandomizeColor(randomizer.getRandomizeColor());
                        rBuilder.setRandomizeDirection(randomizer.getRandomizeDirection());
                        rBuilder.setRandomizeGradientType(isSelected);
                        rBuilder.setRandomizeGradientSize(randomizer.getRandomizeGradientSize());
                        rBuilder.setRandomizeTextureToggle(randomizer.getRandomizeTextureToggle());
                        break;
                    }
                    case 4:
                    {
                        rBuilder.setRandomizeColorCount(randomizer.getRandomizeColorCount());
                        rBuilder.setRandomizeColor(randomizer.getRandomizeColor());
                        rBuilder.setRandomizeDirection(randomizer.getRandomizeDirection());
                        rBuilder.setRandomizeGradientType(randomizer.getRandomizeGradientType());
                        rBuilder.setRandomizeGradientSize(isSelected);
                        rBuilder.setRandomizeTextureToggle(randomizer.getRandomizeTextureToggle());
                        break;
                    }
                    case 5:
                    {
                        rBuilder.setRandomizeColorCount(randomizer.getRandomizeColorCount());
                        rBuilder.setRandomizeColor(randomizer.getRandomizeColor());
                        rBuilder.setRandomizeDirection(randomizer.getRandomizeDirection());
                        rBuilder.setRandomizeGradientType(randomizer.getRandomizeGradientType());
                        rBuilder.setRandomizeGradientSize(randomizer.getRandomizeGradientSize());
                        rBuilder.setRandomizeTextureToggle(isSelected);
                        break;
                    }
                }
                // The new instance replaces the field, which Done later stores.
                randomizer = rBuilder.build();
                Log.d("AutoWallOptionDialog",
                        "onSelectionChanged: " + randomizer.toString());
            }
        });
    }

    private void restoreState()
    {
        // Each value is loaded from prefs into its field before the matching widget is set, so the
        // widgets mirror the stored state.
        enabled = PrefsAccessor.from(requireContext()).prefs().isActive();
        enableSwitch.setChecked(enabled);

        intervalIndex = PrefsAccessor.from(requireContext()).prefs().getIntervalIndex();
        // Stored indexes must be valid child positions; otherwise getChildAt returns null and the
        // getId call fails.
        RadioButton child = (RadioButton) intervalGroup.getChildAt(intervalIndex);
        intervalGroup.check(child.getId());

        sourceIndex = PrefsAccessor.from(requireContext()).prefs().getSourceIndex();
        child = (RadioButton) sourceGroup.getChildAt(sourceIndex);
        sourceGroup.check(child.getId());

        schemeIndex = PrefsAccessor.from(requireContext()).prefs().getSchemeIndex();
        child = (RadioButton) schemeGroup.getChildAt(schemeIndex);
        schemeGroup.check(child.getId());
        schemeGroup.setSelected(true);

        randomizer = PrefsAccessor.from(requireContext()).prefs().getRandomizer();
        applyRandomizer(randomizer);

        // Section visibility and the full restyle come last, once every index is known.
        setSchemeEnabled(sourceIndex == 0);
        applyColors();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.d("AutoWallDialogFragment", "onDestroyView: ");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("AutoWallDialogFragment", "onResume: ");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("AutoWallDialogFragment", "onStop: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated holder fills the screen, and its first child is the content card that is
        // tinted and animated.
        ViewGroup holder = (ViewGroup) inflater.inflate(R.layout.dialog_options_auto_wallpaper, container, false);
        rootView = holder;
        contentView = holder.getChildAt(0);
        Log.d("AutoWallDialogFragment", "onCreateView: ");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // super applies the window animation, makes the root clickable and applies the tint with
        // the colors from onCreate.
        super.onViewCreated(view, savedInstanceState);
        Log.d("AutoWallDialogFragment", "onViewCreated: ");
        // Views must be bound before restoreState fills them, and listeners are attached
        // afterwards so that the restored check() calls don't fire them and their captured ids
        // match the restored buttons.
        bindViews(view);
        restoreState();
        setListeners();
        animateEntrance();
    }

    @Override
    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    @Override
    public int getOverlayColor()
    {
        return overlayColor;
    }

    @Override
    public boolean shouldBlendOverlay()
    {
        // Makes the base class composite the overlay over the background color for the content
        // tint.
        return true;
    }

    @Override
    public View getRootView()
    {
        return rootView;
    }

    @Override
    public View getContentView()
    {
        return contentView;
    }

    /**
     * In each ColorStateList the checked state comes first, because the first matching state wins
     * and the empty set matches every state; unchecked thumbs are white and unchecked tracks are
     * black at alpha 77.
     */
    public void tintSwitch(SwitchCompat switchCompat)
    {
        int uncheckedTrackColor = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 77);
        int checkedThumbColor = accentColor;
        int checkedTrackColor = selectedTint;
        DrawableCompat.setTintList(switchCompat
                .getThumbDrawable(), new ColorStateList(new int[][]{{android.R.attr.state_checked},{}}, new int []{checkedThumbColor, Color.WHITE}));
        DrawableCompat.setTintList(switchCompat
                .getTrackDrawable(), new ColorStateList(new int[][]{{android.R.attr.state_checked},{}}, new int []{checkedTrackColor, uncheckedTrackColor}));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("AutoWallDialogFragment", "onCreate: ");

        // Every color below is derived from the color picked from the current shader.
        GradientShader shader = AppPreferences.getDefaultInstance().getShaderPrefs().getCurrentShader();
        accentColor = ColorUtils.pickBackgroundColor(shader);
        Log.d("AutoWallDialogFragment",
                "onCreate: accentColor= " + accentColor + " GradientShader= " + Arrays.toString(shader.getColors()));
        // The assignment inside the call copies accentColor into backgroundColor before the next
        // line changes its alpha; alpha 77 of 255 is about 30 percent, so selectedTint is a faint
        // accent.
        selectedTint = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor = accentColor, 77);
        // Alpha 224 of 255 is about 88 percent, a nearly opaque accent backdrop for the whole
        // screen.
        backgroundColor = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, 224);
        // Half-transparent white, composited over backgroundColor for the content card because
        // shouldBlendOverlay returns true.
        overlayColor    = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, 128);
        // Black at about 63 percent alpha for unselected labels.
        defaultTextColor   = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.BLACK, 160);
        // White at about 13 percent alpha for unselected button backgrounds.
        defaultTint     = androidx.core.graphics.ColorUtils.setAlphaComponent(Color.WHITE, 32);
    }
}
