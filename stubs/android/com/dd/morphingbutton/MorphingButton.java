/*
 * Small stand-in for the MorphingButton library (com.dd.morphingbutton), written for this
 * project: only what the app calls.
 */
package com.dd.morphingbutton;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Button that takes on a new shape with {@link #morph(Params)}: size, corner radius, colours and
 * icon. The change is applied at once; the duration is accepted and not used.
 */
public class MorphingButton extends Button {

    public MorphingButton(Context context) {
        super(context);
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Applies the set values: width and height (pixels) to the layout params; colour, pressed
     * colour and corner radius as a rounded background; an icon replaces the text and is centred.
     */
    public void morph(Params params) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (params.width != null || params.height != null) {
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            if (params.width != null) {
                lp.width = params.width;
            }
            if (params.height != null) {
                lp.height = params.height;
            }
            setLayoutParams(lp);
        }

        if (params.color != null) {
            int pressed = params.colorPressed != null ? params.colorPressed : params.color;
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, params.cornerRadius));
            background.addState(new int[]{}, shape(params.color, params.cornerRadius));
            setBackground(background);
        }

        if (params.icon != 0) {
            Drawable icon = ContextCompat.getDrawable(getContext(), params.icon);
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            int left = 0;
            if (icon != null && params.width != null && params.width > icon.getIntrinsicWidth()) {
                left = (params.width - icon.getIntrinsicWidth()) / 2;
            }
            setPadding(left, 0, 0, 0);
        }
    }

    private static GradientDrawable shape(int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * The target shape; values left unset keep what the button has. Colour (and pressed colour)
     * and corner radius make the background, which changes only when a colour is set.
     */
    public static class Params {
        private int cornerRadius;
        private Integer width;
        private Integer height;
        private Integer color;
        private Integer colorPressed;
        private int icon;

        private Params() {
        }

        public static Params create() {
            return new Params();
        }

        /** Accepted for the callers; the change is applied at once, without animation. */
        public Params duration(int duration) {
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params icon(int icon) {
            this.icon = icon;
            return this;
        }
    }
}
