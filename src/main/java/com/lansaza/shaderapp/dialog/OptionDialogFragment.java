/*
 * Base for full-screen option panels: subclasses supply the root and content views plus the
 * background and overlay colors, and this class tints them when the view is created. onCreate
 * turns off cancelling, the dialog window and the frame, so the panel is shown as an ordinary
 * fragment view. The window steps act only when a Dialog and its window exist. closeWithResult
 * dismisses and then tells the CloseListener whether the close was a cancel.
 */
package com.lansaza.shaderapp.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

public abstract class OptionDialogFragment extends DialogFragment implements DialogInterface.OnShowListener
{
    private CloseListener closeListener;

    public abstract View getRootView();
    public abstract View getContentView();
    public abstract boolean shouldBlendOverlay();

    public abstract int getOverlayColor();
    public abstract int getBackgroundColor();

    private void hideSystemUi(Window window)
    {
        if(window == null) return;
        // Hides the navigation and status bars; with the sticky immersive flag, a swipe reveals
        // them only briefly before they hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        dialog.setOnShowListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle)
    {
        if(getDialog() != null && getDialog().getWindow() != null)
        {
            getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
        }
        // A clickable root consumes touches, so they do not reach the views underneath.
        getRootView().setClickable(true);
        getRootView().setFocusable(true);
        applyTint();
    }

    public void setCloseListener(CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // With showsDialog off, the fragment's view is added to the host layout rather than placed
        // in a separate Dialog window.
        setShowsDialog(false);
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    protected void applyTint()
    {
        getRootView().setBackgroundColor(getBackgroundColor());

        // With blending, the overlay is drawn over the background color, so a translucent white
        // overlay yields a lighter version of the background.
        int tint = shouldBlendOverlay() ? androidx.core.graphics.ColorUtils.compositeColors(getOverlayColor(), getBackgroundColor())
                : getOverlayColor();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // Both branches mutate the content background so that the tint does not change other
            // users of the same drawable.
            Drawable wrapDrawable = DrawableCompat.wrap(getContentView().getBackground())
                    .mutate();
            DrawableCompat.setTint(wrapDrawable, tint);
        }
        else
        {
            getContentView().getBackground().mutate().setTint(tint);
        }
    }

    public void closeWithResult(boolean isCancelled)
    {
        // Dismisses first, then notifies; with no listener set, it only dismisses.
        super.dismiss();
        if(closeListener != null) closeListener.onClose(isCancelled);
    }

    @Override
    public void onShow(DialogInterface dialog)
    {
        if(getDialog() != null && getDialog().getWindow() != null)
        {
            hideSystemUi(getDialog().getWindow());
        }
    }

    public interface CloseListener
    {
        void onClose(boolean isCancelled);
    }
}
