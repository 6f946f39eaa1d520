/*
 * Asks the user to confirm profile verification in a fixed-width, non-cancelable dialog. It reuses
 * the question layout and fills it with text from string resources. Only the OK label reports
 * back, through onOk, before closing; Cancel closes without calling the callback.
 */
package com.fenmedor.wallpapers.hd.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;

public class DialogVerification extends AlertDialog {

    private TextView tvCancel, tvOk;
    private DialogInterface dialogInterface;

    public interface DialogInterface {
        void onOk();
    }

    public DialogVerification(Context context, DialogInterface dialogInterface) {
        super(context);
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question);
        setCancelable(false);

        //update dialog size
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getContext().getResources().getDisplayMetrics());
        getWindow().setLayout(width, ActionBar.LayoutParams.WRAP_CONTENT);

        //init view
        TextView tvTitle = findViewById(R.id.DIALOG_TITLE);
        TextView tvText = findViewById(R.id.DIALOG_TEXT);
        tvCancel = findViewById(R.id.DIALOG_CANCEL);
        tvOk = findViewById(R.id.DIALOG_OK);

        //init font
        Typeface tfRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        tvTitle.setTypeface(tfRobotoRegular);
        tvText.setTypeface(tfRobotoRegular);
        tvCancel.setTypeface(tfRobotoRegular);
        tvOk.setTypeface(tfRobotoRegular);

        //set values
        tvTitle.setText(getContext().getString(R.string.profile_verification_dialog_title));
        tvText.setText(getContext().getString(R.string.profile_verification_dialog_text));

        //click listeners
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOk runs before dismiss, and a null dialogInterface makes this click throw.
                dialogInterface.onOk();
                dismiss();
            }
        });
    }
}
