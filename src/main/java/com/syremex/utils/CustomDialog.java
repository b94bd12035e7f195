/*
 * Builds a dialog with no title bar from the center_dialog layout. The Builder collects a title, a
 * message, and text plus listener for each of two buttons. create() sets both text views and wires
 * the confirm and cancel buttons through one shared bind step. A button whose text was never set
 * is hidden. A button that has text but no listener just dismisses the dialog.
 */
package com.syremex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syremex.R;

/**
 * 提示对话框: 标题, 内容, 确定和取消按钮 (布局与 CenterDialog 相同)
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // The no-title feature has to be requested before setContentView, because the platform
            // throws if window features are requested after content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.center_dialog);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ((TextView) dialog.findViewById(R.id.content)).setText(message);
            // Confirm reports BUTTON_POSITIVE and cancel reports BUTTON_NEGATIVE as the which
            // argument passed to the listener.
            bind(dialog, (Button) dialog.findViewById(R.id.confirm), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.cancel), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Only a null text hides the button; an empty string still shows it. When a listener is
         * given, tapping does not dismiss the dialog, so the listener must call dismiss itself if
         * the dialog should close.
         */
        private void bind(final CustomDialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
