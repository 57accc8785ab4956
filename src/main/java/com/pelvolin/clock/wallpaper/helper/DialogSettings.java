/*
 * Shows a title-less dialog with one checkbox whose state is stored in the private preferences
 * file MY_PREF under the key cbx. The box opens checked when no value has been saved yet. Each
 * click writes the new state and then closes the dialog after half a second.
 */
package com.pelvolin.clock.wallpaper.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvolin.clock.wallpaper.R;

public class DialogSettings extends Dialog {
    private Context mContext;

    public DialogSettings(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //set font interface
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mContext.getString(R.string.interface_font));

        TextView txtExit = findViewById(R.id.txtExit);
        txtExit.setTypeface(typeface);

        final CheckBox checkBox = findViewById(R.id.cbxSettings);
        // Reads the saved flag with true as the default, so a first run shows the box checked.
        checkBox.setChecked(mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getBoolean("cbx", true));
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() updates the in-memory value at once and writes to disk in the
                // background.
                mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putBoolean("cbx", checkBox.isChecked()).apply();
                // Total time and interval are both 500 ms, so onFinish closes the dialog half a
                // second after the click while the new check state stays visible.
                new CountDownTimer(500, 500) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        dismiss();
                    }
                }.start();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
