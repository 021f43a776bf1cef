/*
 * A Dialog with its title feature removed, whose content is set from a layout id or from a view.
 */
package com.lansaza.shaderapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * The app's plain dialog: no title, its content given as a layout or a view.
 */
public class ShaderDialog extends Dialog {

    public ShaderDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public ShaderDialog(Context context, int layoutRes) {
        // Calls the first constructor first, because requestWindowFeature must come before
        // setContentView.
        this(context);
        setContentView(layoutRes);
    }

    public void setDialogView(View view) {
        setContentView(view);
    }
}
