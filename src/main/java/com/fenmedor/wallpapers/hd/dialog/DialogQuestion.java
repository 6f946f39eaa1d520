/*
 * Asks a question in a non-cancelable dialog built from a caller-supplied title, message and
 * button labels. Each button first runs its callback on the supplied DialogInterface and then
 * dismisses the dialog. The Cancel button can be hidden, which leaves a single confirm action.
 */
package com.fenmedor.wallpapers.hd.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenmedor.wallpapers.hd.R;

import java.util.Locale;

public class DialogQuestion extends AlertDialog {

    private DialogInterface dialogInterface;
    private String title, text, textOk, textCancel;
    private boolean isCancel;

    /**
     * Nested callback type: inside this class, and for callers writing
     * DialogQuestion.DialogInterface, the name means this type and not
     * android.content.DialogInterface.
     */
    public interface DialogInterface {
        void onDone();

        void onCancel();
    }

    /**
     * Shorter form that always shows the Cancel button.
     */
    public DialogQuestion(Context context, String title, String text, String textOk, String textCancel, DialogInterface dialogInterface) {
        super(context);
        this.title = title;
        this.text = text;
        this.textOk = textOk;
        isCancel = true;
        this.textCancel = textCancel;
        this.dialogInterface = dialogInterface;
    }

    public DialogQuestion(Context context, String title, String text, String textOk, String textCancel, boolean isCancel, DialogInterface dialogInterface) {
        super(context);
        this.title = title;
        this.text = text;
        this.textOk = textOk;
        this.isCancel = isCancel;
        this.textCancel = textCancel;
        this.dialogInterface = dialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_question);
        setCancelable(false);

        //init view
        TextView tvTitle = findViewById(R.id.DIALOG_TITLE);
        TextView tvText = findViewById(R.id.DIALOG_TEXT);
        TextView tvDone = findViewById(R.id.DIALOG_OK);
        TextView tvCancel = findViewById(R.id.DIALOG_CANCEL);

        //update view
        tvTitle.setText(title);
        tvText.setText(text);
        // Labels are upper-cased with the device locale, so textOk and textCancel must not be null
        // when the dialog is created.
        tvDone.setText(textOk.toUpperCase(Locale.getDefault()));
        tvCancel.setText(textCancel.toUpperCase(Locale.getDefault()));

        //init font
        Typeface tfRobotoRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        tvTitle.setTypeface(tfRobotoRegular);
        tvText.setTypeface(tfRobotoRegular);
        tvDone.setTypeface(tfRobotoRegular);
        tvCancel.setTypeface(tfRobotoRegular);

        //cancel button
        if (!isCancel) tvCancel.setVisibility(View.GONE);

        //click listener
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, and a null dialogInterface makes this click
                // throw.
                dialogInterface.onDone();
                dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInterface.onCancel();
                dismiss();
            }
        });
    }
}
