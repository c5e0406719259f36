/*
 * Builds the small horizontal info pieces for an app entry on demand: a rating row, two text rows
 * and an inflated number view. Each getter creates its view once and caches it, together with its
 * child TextViews, in fields. On every call it then only shows or hides the leading separator (or
 * the inflated view's secondary text) and returns the view. The caller places the returned view
 * and fills the public text fields; this layout never adds them to itself.
 */
package com.oplus.appdetail.model.finish.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import app.detail.support.ThemeColorUtil;
import app.detail.util.UiUtil;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.R;

public class AppDisplayInfoView extends LinearLayout {
    public TextView inflatedPrimaryText;
    public View inflatedView;
    public LinearLayout secondaryRow;
    public LinearLayout tertiaryRow;
    private LinearLayout ratingRow;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextView ratingText;
    private TextView ratingSeparator;
    private TextView secondarySeparator;
    private TextView tertiarySeparator;
    private TextView inflatedSecondaryText;
    /**
     * These pixel sizes are computed once, at class load, from the application context's density.
     */
    private static final int STAR_TOP_PADDING = UiUtil.dp2px(AppUtil.getAppContext(), 0.5f);
    private static final int STAR_END_MARGIN = UiUtil.dp2px(AppUtil.getAppContext(), 2.0f);
    private static final int SEPARATOR_PADDING = UiUtil.dp2px(AppUtil.getAppContext(), 4.0f);
    private static final int STAR_SIZE = UiUtil.dp2px(AppUtil.getAppContext(), 11.0f);
    private static final int ROW_HEIGHT = UiUtil.dp2px(AppUtil.getAppContext(), 14.0f);

    public AppDisplayInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AppDisplayInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AppDisplayInfoView(Context context) {
        super(context);
    }

    /**
     * Rating text takes the theme color when one is set (non-zero). All other text, and rating
     * text when there is no theme color, uses the fixed resource color.
     */
    private TextView createInfoText(boolean isRatingText) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(10.0f);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        int themeColor = ThemeColorUtil.getThemeColor(getContext());
        if (isRatingText && themeColor != 0) {
            textView.setTextColor(themeColor);
        } else {
            textView.setTextColor(getResources().getColor(R.color.COUI_EXP_O90_S90));
        }
        return textView;
    }

    private TextView createSeparatorText() {
        TextView textView = new TextView(getContext());
        textView.setPadding(SEPARATOR_PADDING, 0, SEPARATOR_PADDING, 0);
        textView.setText("|");
        textView.setTextSize(10.0f);
        // Style 1 is bold, and gravity 16 centres the bar vertically inside the TextView.
        textView.setTypeface(Typeface.defaultFromStyle(1));
        textView.setGravity(16);
        textView.setTextColor(getResources().getColor(R.color.COUI_EXP_O90_S90));
        return textView;
    }

    private LinearLayout createRowLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        // Orientation 0 is horizontal. Width -2 is wrap_content, the height is fixed at 14dp, and
        // gravity 16 centres the row vertically in its parent.
        linearLayout.setOrientation(0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, ROW_HEIGHT);
        params.gravity = 16;
        linearLayout.setLayoutParams(params);
        return linearLayout;
    }

    /**
     * The flag is not a View visibility constant: 0 hides the view and any other value shows it,
     * so passing View.VISIBLE, which is 0, hides it. A null view is ignored.
     */
    private static void setViewVisibility(int number, TextView textView) {
        if (textView != null) {
            if (number == 0) {
                textView.setVisibility(GONE);
            } else {
                textView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Only layer 1 of a LayerDrawable star is tinted with the theme color, and the other layers
     * keep their look; a drawable without layers is tinted whole. mutate keeps the tint from
     * reaching other users of the same resource drawable.
     */
    private void tintRatingBar(RatingBar ratingBar) {
        int themeColor = ThemeColorUtil.getThemeColor(getContext());
        Drawable progressDrawable = ResourcesCompat.getDrawable(ratingBar.getResources(), R.drawable.rating_bar_star, null);

        try {
            if (progressDrawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) progressDrawable;
                if (layerDrawable.getDrawable(1) != null) {
                    layerDrawable.getDrawable(1).mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                progressDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            // If the layer lookup throws, the whole drawable is tinted instead.
            progressDrawable.mutate().setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
        // setProgressDrawableTiled tiles bitmap layers along the bar.
        ratingBar.setProgressDrawableTiled(progressDrawable);
    }

    /**
     * The row holds the separator, then the text; secondaryText is exposed for the caller to fill.
     * Every call returns the same row instance.
     */
    public View getSecondaryRowView(int visibility) {
        if (secondaryRow == null) {
            secondaryRow = createRowLayout();
            secondarySeparator = createSeparatorText();
            secondaryRow.addView(secondarySeparator);
            secondaryText = createInfoText(false);
            secondaryRow.addView(secondaryText);
        }
        setViewVisibility(visibility, secondarySeparator);
        return secondaryRow;
    }

    /**
     * Built the same way as the secondary row, with its own separator and tertiaryText.
     */
    public View getTertiaryRowView(int visibility) {
        if (tertiaryRow == null) {
            tertiaryRow = createRowLayout();
            tertiarySeparator = createSeparatorText();
            tertiaryRow.addView(tertiarySeparator);
            tertiaryText = createInfoText(false);
            tertiaryRow.addView(tertiaryText);
        }
        setViewVisibility(visibility, tertiarySeparator);
        return tertiaryRow;
    }

    /**
     * Inflated with no parent, so the caller supplies layout params when adding it. Here the flag
     * toggles tv_secondary_dnum rather than a separator, and inflatedPrimaryText is left for the
     * caller to fill.
     */
    public View getInflatedView(int visibility) {
        if (inflatedView == null) {
            inflatedView = View.inflate(getContext(), R.layout.layout_finish_page_dnum_view, null);
            inflatedPrimaryText = (TextView) inflatedView.findViewById(R.id.tv_primary_dnum);
            inflatedSecondaryText = (TextView) inflatedView.findViewById(R.id.tv_secondary_dnum);
        }
        setViewVisibility(visibility, inflatedSecondaryText);
        return inflatedView;
    }

    public View getRatingRowView(int visibility) {
        if (ratingRow == null) {
            Context context = getContext();
            ratingRow = createRowLayout();
            ratingSeparator = createSeparatorText();
            ratingRow.addView(ratingSeparator);

            RatingBar ratingBar = new RatingBar(context);
            ratingBar.setIsIndicator(true);
            ratingBar.setPadding(0, STAR_TOP_PADDING, 0, 0);
            // The rating is fixed at 100 and not tied to any score; the visible score is whatever
            // the caller writes into ratingText.
            ratingBar.setRating(100.0f);
            tintRatingBar(ratingBar);

            // The star sits in a square STAR_SIZE box (11dp) with a 2dp end margin before the
            // text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(STAR_SIZE, STAR_SIZE);
            params.setMarginEnd(STAR_END_MARGIN);
            params.gravity = 16;
            ratingRow.addView(ratingBar, params);

            // Passing true sends this text down the theme-color path in createInfoText.
            ratingText = createInfoText(true);
            ratingRow.addView(ratingText);
        }
        setViewVisibility(visibility, ratingSeparator);
        return ratingRow;
    }
}
