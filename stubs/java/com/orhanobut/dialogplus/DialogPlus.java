// Replacement for DialogPlus's DialogPlus (older 1.x API the app uses): written from the app's callers.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A full-window dialog that dims the screen and shows the holder's view at the builder's gravity. */
public class DialogPlus {
    /**
     * This stub shows the content in a plain translucent Dialog with no enter or exit animation,
     * unlike DialogPlus, which adds its views to the activity's content view and animates them in
     * and out.
     */
    private final Dialog dialog;
    private final View holderView;

    DialogPlus(final DialogPlusBuilder builder) {
        Context context = builder.context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCancelable(builder.cancelable);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.cancelable) dismiss();
            }
        });

        FrameLayout container = new FrameLayout(context);
        container.setClickable(true);
        container.setBackgroundColor(context.getResources().getColor(builder.backgroundColorResId));
        if (builder.padding != null) {
            container.setPadding(builder.padding[0], builder.padding[1], builder.padding[2], builder.padding[3]);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.gravity);
        lp.setMargins(builder.margin[0], builder.margin[1], builder.margin[2], builder.margin[3]);
        root.addView(container, lp);

        holderView = builder.holder.getView(LayoutInflater.from(context), container);
        container.addView(holderView);   // the container turns any params the view has into its own
        ((FrameLayout.LayoutParams) holderView.getLayoutParams()).gravity = builder.gravity;
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static DialogPlusBuilder newDialog(Context context) {
        return new DialogPlusBuilder(context);
    }

    public View findViewById(int id) {
        return holderView.findViewById(id);
    }

    public View getHolderView() {
        return holderView;
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
