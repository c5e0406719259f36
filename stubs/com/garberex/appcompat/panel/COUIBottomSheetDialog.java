// Stand-in for the maker's UI library bottom-sheet dialog (COUIBottomSheetDialog): an AppCompatDialog
// shown at the bottom of the window at full width. Z2(radius) sets the top corner radius of its
// background (obfuscated name as the code calls it).
package com.garberex.appcompat.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

public class COUIBottomSheetDialog extends AppCompatDialog {
    private boolean showInMaxHeight;
    private boolean draggable;
    private float topCornerRadius;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public void setShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** top corner radius of the panel background, in pixels */
    public void Z2(int radius) {
        topCornerRadius = radius;
        applyBackground();
    }

    public float getTopCornerRadius() {
        return topCornerRadius;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    showInMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        applyBackground();
    }

    private void applyBackground() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[]{topCornerRadius, topCornerRadius, topCornerRadius, topCornerRadius, 0, 0, 0, 0});
        window.setBackgroundDrawable(background);
    }
}
