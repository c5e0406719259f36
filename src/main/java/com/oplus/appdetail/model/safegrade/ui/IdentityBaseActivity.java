/*
 * Entry screen whose tappable item opens IdentifiedAppListActivity. onCreate binds the content
 * layout, the entry view with a press style, and the toolbar's back navigation, then applies
 * content padding. onResume reports a page statistic on every resume.
 */
package com.oplus.appdetail.model.safegrade.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;
import app.common.util.ColorUtils;

import app.stat.PageStatistics;

import widget.TextViewHelper;

public class IdentityBaseActivity extends BaseActivity {

    private TextView entryView;
    private LinearLayout contentLayout;

    private void onEntryClicked(View view) {
        openIdentifiedList();
    }

    private void onBackClicked(View view) {
        super.onIconBackClicked(view);
    }

    @Override
    protected void updateContentPadding() {
        super.updateContentPadding();
        // contentLayout is null before onCreate assigns it, so earlier calls apply only the base
        // padding. Only the left and right padding change.
        if (contentLayout != null) {
            int padding = ColorUtils.getContentPadding(this);
            contentLayout.setPadding(padding, contentLayout.getPaddingTop(), padding,
                    contentLayout.getPaddingBottom());
        }
    }

    public void openIdentifiedList() {
        // Each call starts a new instance of the list activity.
        startActivity(new Intent(this, IdentifiedAppListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_appdetail_identified_base_activity);
        initContentView();

        contentLayout = findViewById(R.id.content_layout);
        entryView = findViewById(R.id.guide_identity_list);
        entryView.setOnClickListener(v -> onEntryClicked(v));
        TextViewHelper.applyPressStyle(entryView);

        COUIToolbar toolbar = findViewById(2131296693);
        toolbar.setNavigationOnClickListener((v) -> {
            onBackClicked(v);
        });
        // This runs after contentLayout is bound so the horizontal padding takes effect.
        updateContentPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.c("10006", "1026");
    }
}
