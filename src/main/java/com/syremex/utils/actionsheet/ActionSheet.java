/*
 * A Fragment that lays a dimmed full-screen layer over the activity content, with a white column
 * of buttons pinned to the bottom. The Builder sets the titles, outside-touch behaviour, listener
 * and FragmentManager, and show() adds the fragment over android.R.id.content. A button tap
 * reports its index and then closes with isCancel false. The public dismiss and outside taps close
 * as a cancel. Every close goes through one guarded dismiss, so onDismiss fires at most once.
 */
package com.syremex.utils.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 从屏幕底部弹出的一组按钮
 */
public class ActionSheet extends Fragment {

    private String[] titles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private FragmentManager fragmentManager;
    /**
     * Set by the first dismiss, so a second tap or call neither removes the fragment again nor
     * notifies the listener twice.
     */
    private boolean dismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(0x88000000);
        // Being clickable, the root consumes taps on the dimmed area so they never reach the views
        // beneath. It closes the sheet only when cancelableOnTouchOutside is set.
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss(true);
                }
            }
        });
        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < titles.length; i++) {
            // Copied into a final local so each listener keeps its own position.
            final int index = i;
            Button button = new Button(getActivity());
            button.setText(titles[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    // The listener sees the index before the close.
                    dismiss(false);
                }
            });
            buttons.addView(button);
        }
        // Bottom gravity pins the wrap-content column to the lower edge of the full-screen root.
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    public void dismiss() {
        dismiss(true);
    }

    private void dismiss(boolean isCancel) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    public static class Builder {
        /**
         * Each Builder owns one sheet instance and configures it by setting its fields directly.
         */
        private final ActionSheet sheet = new ActionSheet();

        Builder(FragmentManager fragmentManager) {
            sheet.fragmentManager = fragmentManager;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            sheet.fragmentManager.beginTransaction().add(android.R.id.content, sheet, "actionSheet").commitAllowingStateLoss();
            return sheet;
        }
    }
}
