/*
 * Builds a vertical list of risk rows from one row layout: addRiskItems adds a title, description
 * and colored level badge per RiskItem, and addSummaryRow adds one row whose description holds a
 * tappable, theme-colored phrase. Rows are appended in call order and are not removed here. A tap
 * on that phrase calls the listener set through setListener with 1.
 */
package com.oplus.appdetail.model.guide.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import colorattr.ColorAttrResolver;

import com.nearme.common.util.AppUtil;
import com.oplus.appdetail.R;
import com.oplus.appdetail.common.utils.RiskScanResults;
import com.oplus.appdetail.model.guide.repository.riskScan.risk.RiskItem;
import com.oplus.appdetail.model.guide.ui.views.PermissionTextView;

import java.util.List;

public class RiskDetailView extends LinearLayout {

    public RiskDetailView(Context context) {
        this(context, null);
    }

    public RiskDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RiskDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Receives span taps from the summary row; while null, taps do nothing.
     */
    private PermissionTextView.OnSpanClickListener listener;
    private LayoutInflater inflater;

    /**
     * Rows are inflated with a null parent, so the layout root's layout_ attributes are not
     * applied and addView uses LinearLayout's default params.
     */
    public void addRiskItems(List<RiskItem> riskItems) {
        for (RiskItem riskItem : riskItems) {
            View riskItemView = inflater.inflate(R.layout.layout_riskwords_item, null);
            TextView riskTitleTv = riskItemView.findViewById(R.id.risk_title);
            TextView riskDescTv = riskItemView.findViewById(R.id.risk_desc);
            TextView riskLevelTv = riskItemView.findViewById(R.id.risk_level);

            // NoMatch ids match by substring, so any id containing that text gets the fixed title
            // and, below, a hidden level badge.
            if (riskItem.getRiskId().contains("Android.RiskWare.Pack.NoMatch")) {
                riskTitleTv.setText(getResources().getString(R.string.risk_title_nomatch));
            }else{
                riskTitleTv.setText(riskItem.getTitle());
            }

            riskDescTv.setText(riskItem.getDescription());
            riskLevelTv.setText(riskItem.getLevelText());

            // Link movement lets clickable spans in the description respond to taps; other
            // descriptions get no movement method.
            if (riskItem.isDescriptionClickable()) {
                riskDescTv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // Only level 1 gets the high-risk color and background; every other level gets the low
            // style.
            boolean isHighRisk = riskItem.getLevel() == 1;

            int colorId = isHighRisk ? R.color.risk_level_tv_high_color : R.color.risk_level_tv_low_color;
            int bgId = isHighRisk ? R.drawable.risk_level_bg_high : R.drawable.risk_level_bg_low;
            riskLevelTv.setTextColor(getResources().getColor(colorId, getContext().getTheme()));
            riskLevelTv.setBackground(ResourcesCompat.getDrawable(getResources(), bgId, getContext().getTheme()));

            // These ids show no level badge; the first two must match exactly while NoMatch
            // matches by substring.
            if ("Android.Riskware.AppDetailNet.ApkParsingError".equals(riskItem.getRiskId())
                    || "risk.32bits".equals(riskItem.getRiskId()) //32位包需求，无需展示level
                    || riskItem.getRiskId().contains("Android.RiskWare.Pack.NoMatch")) {
                riskLevelTv.setVisibility(View.GONE);
            }


            addView(riskItemView);
        }
    }

    /**
     * Title and description counts come from RiskScanResults.getRiskList() at call time and select
     * the plural form. The description embeds riskDetail, found with indexOf so the click and
     * color spans cover just that phrase. Example: description "2 risks found. View details" with
     * phrase "View details" gives indexStart 15 and indexEnd 27.
     */
    public void addSummaryRow(String[] risksModules) {
        View riksItemView = inflater.inflate(R.layout.layout_riskwords_item, null);
        TextView riskTitleTv = riksItemView.findViewById(R.id.risk_title);
        TextView riskDescTv = riksItemView.findViewById(R.id.risk_desc);

        String riskDetail = getContext().getString(R.string.risk_details);
        int riskCount = RiskScanResults.getRiskList().size();
        String riskPermissionDesc = getContext().getResources().getQuantityString(R.plurals.risk_permission_details,
                riskCount, riskCount, riskDetail);
        riskTitleTv.setText(getContext().getResources().getQuantityString(R.plurals.risk_permission_exception_title,
                RiskScanResults.getRiskList().size(), RiskScanResults.getRiskList().size()));

        int length = riskPermissionDesc.length();
        int riskSummaryLength = riskDetail.length();
        int indexStart = riskPermissionDesc.indexOf(riskDetail);
        int indexEnd = indexStart + riskSummaryLength;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(riskPermissionDesc);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    // Sends code 1 to the listener.
                    listener.onSpanClick(1);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); //去掉下划线
            }
        };
        // indexOf returns -1 when the formatted text lacks the phrase; then neither span is set
        // and the text stays plain.
        if (indexStart >= 0 && indexEnd <= length) {
            builder.setSpan(clickableSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // Resolved against the application context rather than this view's context.
        int textColor = ColorAttrResolver.getAttrColor(AppUtil.getAppContext(), R.attr.couiColorPrimary);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        if (indexStart >= 0 && indexEnd <= length) {
            builder.setSpan(colorSpan, indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //设置颜色
        }

        riskDescTv.setText(builder);
        // Transparent highlight so tapping the clickable span shows no background
        riskDescTv.setHighlightColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // Without a link movement method the ClickableSpan would not receive taps.
        riskDescTv.setMovementMethod(LinkMovementMethod.getInstance());
        addView(riksItemView);
    }

    public void setListener(PermissionTextView.OnSpanClickListener listener) {
        this.listener = listener;
    }
}
