package com.app.newbuildmax.Iosprogress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Progress dialog in the iOS style: a spinning ProgressBar on a dark rounded square, with no
 * title and a transparent window around it. Built in code, so it needs no layout resource.
 * Create it with {@code new IOSDialog.Builder(context).build()}, then show and dismiss it as any
 * dialog.
 */
public class IOSDialog extends Dialog {

    private IOSDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (100 * density);

        GradientDrawable box = new GradientDrawable();
        box.setColor(Color.parseColor("#CC000000"));
        box.setCornerRadius(12 * density);

        FrameLayout content = new FrameLayout(context);
        content.setBackground(box);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setContentView(content, new FrameLayout.LayoutParams(size, size));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public IOSDialog build() {
            return new IOSDialog(context);
        }
    }
}
