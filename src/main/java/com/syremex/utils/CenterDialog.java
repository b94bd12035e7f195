/*
 * Dialog with a title, a message, a confirm button and an optional cancel button, laid out from
 * center_dialog. The five-argument constructor stores the texts, the cancel flag and the confirm
 * listener; onCreate inflates the layout and initView then binds them to the views, so these
 * values must be set before the dialog is first shown. The other constructors leave the texts null
 * and showCancel false, so the cancel button is hidden and confirm has no listener.
 */
package com.syremex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syremex.R;

/**
 * @Type : CenterDialog
 * @Description:居中显示的DIALOG
 */
public class CenterDialog extends Dialog {
    private TextView title;
    private TextView content;
    private Button confirm;
    private Button cancel;

    private String titleMsg;
    private String contentMsg;
    private View.OnClickListener confirmClick;
    /**
     * When false, the cancel button is set to GONE, so it takes no space in the layout.
     */
    private boolean showCancel;

    public CenterDialog(Context context) {
        super(context);
    }

    public CenterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CenterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CenterDialog(Context context, String title, String content, boolean cancel,
                        View.OnClickListener confirmClick) {
        super(context);
        this.titleMsg = title;
        this.contentMsg = content;
        this.showCancel = cancel;
        this.confirmClick = confirmClick;
    }

    /**
     * Tapping outside the dialog cancels it even when the cancel button is hidden.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_dialog);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        cancel = (Button) findViewById(R.id.cancel);
        confirm = (Button) findViewById(R.id.confirm);
        // The cancel button only closes the dialog; confirm never dismisses on its own, so the
        // supplied listener has to call dismiss if the dialog should close.
        if (!showCancel) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CenterDialog.this.dismiss();
                }
            });
        }

        title.setText(titleMsg);
        content.setText(contentMsg);
        // A null listener leaves confirm without any click action.
        confirm.setOnClickListener(confirmClick);
    }
}
