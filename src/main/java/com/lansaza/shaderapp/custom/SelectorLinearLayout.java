/*
 * Lets the user turn child views on and off by tapping them, and keeps each child's on/off state
 * in a SparseBooleanArray keyed by child index. A click reaches onClick, which flips the stored
 * state through setSelection. setSelection records the state, repaints that child via
 * applySelection, then tells the OnSelectionChangedListener. Repainting tints the child's
 * background drawable with selectionColor or defaultColor and, for TextView children, sets text
 * colour and typeface. The colour and background setters repaint every existing child, and each
 * child needs its own background or a childViewBackgroundRes set before it is added, or
 * applySelection throws.
 */
package com.lansaza.shaderapp.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaza.shaderapp.R;

public class SelectorLinearLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = SelectorLinearLayout.class.getSimpleName();
    /**
     * -1 means no shared background resource is configured; children then need a background of
     * their own.
     */
    private int childViewBackgroundRes = -1;
    private int selectionColor = Color.DKGRAY;
    private int defaultColor = Color.LTGRAY;
    private int selectionTextColor = Color.WHITE;
    private int defaultTextColor = Color.BLACK;
    private OnSelectionChangedListener listener;

    /**
     * Keyed by child position, not by view, so a state belongs to whichever child sits at that
     * index; a missing key reads as false, that is unselected.
     */
    private SparseBooleanArray selections;


    public SelectorLinearLayout(Context context) {
        this(context, null);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Attributes are read by position in R.styleable.SelectorLinearLayout, so the indices
     * 0, 1, 3 and 4 must stay in step with that array's order. Without attrs the field defaults
     * stay.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        selections = new SparseBooleanArray();


        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectorLinearLayout);

            defaultTextColor = a.getColor(R.styleable.SelectorLinearLayout_defaultTextColor, defaultTextColor);

            defaultColor = a.getColor(R.styleable.SelectorLinearLayout_defaultColor, defaultColor);
            selectionColor = a.getColor(R.styleable.SelectorLinearLayout_selectionColor, selectionColor);
            selectionTextColor = a.getColor(R.styleable.SelectorLinearLayout_selectionTextColor, selectionTextColor);

            a.recycle();
        }


    }

    /**
     * A linear scan comparing with equals that returns -1 when the view is not a child; it serves
     * both the selection logic and the log messages.
     */
    public int indexOfChild(View child) {
        for (int i = 0; i < getChildCount(); i++) {
            if (child.equals(getChildAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes a programmatically added child clickable and gives it its first state. It must run
     * after the child is attached, so that indexOfChild finds it and the bounds check in
     * setSelection passes.
     */
    private void initChild(View child, boolean selected) {
        Log.d(TAG, "onViewcountChanged: " + getChildCount());

        child.setOnClickListener(this);

        setSelection(indexOfChild(child), selected); // init selection

    }

    /**
     * Flips the stored state of the tapped child: a child at index 2 that reads false becomes
     * setSelection(2, true), which also fires the listener.
     */
    private void toggleSelection(View view) {
        int index = indexOfChild(view);
        setSelection(index, !selections.get(index));
    }

    /**
     * When the child has no background, this installs childViewBackgroundRes and calls itself once
     * more so that the second pass takes the tinting branch; with no resource configured it throws
     * instead.
     */
    private void applySelection(int index, boolean isSelected) {
        View v = getChildAt(index);

        if (v.getBackground() == null) {
            Log.d(TAG, "tintChildViewBySelection: NULL Bg " + index);
            if (childViewBackgroundRes != -1) v.setBackgroundResource(childViewBackgroundRes);
            else
                throw new Resources.NotFoundException("Child view at " + index + " has no background. Set using setChildViewBackgroundRes() before adding the view or add background tag in the child view xml.");
            applySelection(index, isSelected);
        } else {
            tintBackground(v, isSelected);
            tintText(v, isSelected);
        }
    }

    /**
     * Replaces the child's background with a fresh copy of childViewBackgroundRes and tints it for
     * the given state, leaving text styling alone; it does nothing while no resource is set.
     */
    private void refreshBackground(View view, boolean isSelected) {
        if (childViewBackgroundRes == -1) {
            return;
        }

        Log.d(TAG, "refreshChildViewBg: new Background ");

        view.setBackgroundResource(childViewBackgroundRes);
        tintBackground(view, isSelected);
    }

    private void refreshChildBackgrounds() {
        for (int i = 0; i < getChildCount(); i++) {
            refreshBackground(getChildAt(i), selections.get(i));
        }
    }

    private void tintChildBackgrounds() {
        for (int i = 0; i < getChildCount(); i++) {
            tintBackground(getChildAt(i), selections.get(i));
        }
    }

    private void tintBackground(View view, boolean selected) {
        int i = indexOfChild(view);
        // mutate() gives this view its own drawable state, so tinting one child does not recolour
        // other views built from the same background resource.
        Drawable background = view.getBackground().mutate();
        if (selected) {
            background.setTint(selectionColor);
            Log.d(TAG, "tintChildViewBackground: tinted " + i);
        } else {
            background.setTint(defaultColor);
            Log.d(TAG, "tintChildViewBackground: un-tinted " + i);
        }
    }

    /**
     * Non-TextView children are skipped. Selected text gets selectionTextColor with the
     * sans-serif-medium family, unselected text gets defaultTextColor with plain sans-serif, and
     * both are bold.
     */
    private void tintText(View view, boolean selected) {
        int i = indexOfChild(view);
        if (selected) {
            if (!(view instanceof TextView)) return;

            TextView textView = (TextView) view;
            textView.setTextColor(selectionTextColor);
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
            Log.d(TAG, "tintChildViewText: tinted " + i);
        } else {
            if (!(view instanceof TextView)) {
                return;
            }
            TextView textView = (TextView) view;
            textView.setTextColor(defaultTextColor);
            textView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
            Log.d(TAG, "tintChildViewText: un-tinted " + i);
        }

    }

    private void tintChildTexts() {
        for (int i = 0; i < getChildCount(); i++) {
            tintText(getChildAt(i), selections.get(i));
        }
    }

    public int getChildViewBackgroundRes() {
        return childViewBackgroundRes;
    }

    /**
     * Swaps the background of every current child and retints it by that child's stored state.
     */
    public void setChildViewBackgroundRes(int childViewBackgroundRes) {
        this.childViewBackgroundRes = childViewBackgroundRes;
        refreshChildBackgrounds();
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Each colour setter repaints only what it affects: background colours retint backgrounds, and
     * text colours restyle TextView children.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        tintChildBackgrounds();
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(int defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
        tintChildTexts();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public int getSelectionColor() {
        return selectionColor;
    }

    public void setSelectionColor(int selectionColor) {
        this.selectionColor = selectionColor;
        tintChildBackgrounds();
    }

    public int getSelectionTextColor() {
        return selectionTextColor;
    }

    public void setSelectionTextColor(int selectionTextColor) {
        this.selectionTextColor = selectionTextColor;
        tintChildTexts();
    }

    /**
     * Children added through this overload are wired and start unselected; children from XML are
     * handled in onFinishInflate instead.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        initChild(child, false);
    }

    /**
     * Rejects indices at or past the child count, stores the state, repaints that child, then
     * notifies the listener. The listener is called on every call, even when the state is
     * unchanged or the child is just being initialised.
     */
    public void setSelection(int index, boolean selected) {
        if (index >= getChildCount())
            throw new IndexOutOfBoundsException("No child view at indexOfChildView: " + index + ". Make sure the child view is fully added to the parent before using its index.");
        selections.put(index, selected);
        Log.d(TAG, "setSelection(): index = " + index + " isSelected = " + selected + " Size = " + selections.size());
        applySelection(index, selected);
        if (listener != null)
            listener.onSelectionChanged(index, selected);
    }


    @Override
    public void onClick(View view) {
        toggleSelection(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Log.d(TAG, "onFinishInflate: " + getChildCount());

        // Children inflated from XML get the click handler here and are all set to unselected,
        // which also installs a missing background or throws, as applySelection does.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
            setSelection(i, false);
        }

    }

    /**
     * Receives the child index and its new state after each setSelection.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int index, boolean isSelected);
    }
}
