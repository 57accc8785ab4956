/*
 * Shows a title-less, non-cancelable confirmation dialog with a yes and a no button, styled with a
 * font loaded from assets. Each button click is passed, as the button view itself, to the listener
 * given at construction. The dialog never dismisses itself, so the listener decides what happens
 * next.
 */
package com.pelvolin.clock.wallpaper.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvolin.clock.wallpaper.R;

public class DialogExit extends Dialog {

    Context mContext;
    /**
     * Receives every button click and must be non-null, since both click handlers call it without
     * a check.
     */
    DialogClickListener mDialogClickListener;

    public DialogExit(@NonNull Context context, DialogClickListener dialogClickListener) {
        super(context);
        mContext = context;
        mDialogClickListener = dialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancel disabled, back presses and outside touches leave the dialog open.
        this.setCancelable(false);

        //set font interface
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.interface_font));

        TextView txtExit = findViewById(R.id.txtExit);
        txtExit.setTypeface(typeface);

        //button yes
        Button btnYes = findViewById(R.id.bntYes);
        btnYes.setTypeface(typeface);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogClickListener.onDialogButtonClick(btnYes);
            }
        });

        //button no
        Button btnNo = findViewById(R.id.bntNo);
        btnNo.setTypeface(typeface);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogClickListener.onDialogButtonClick(btnNo);
            }
        });
    }
}
