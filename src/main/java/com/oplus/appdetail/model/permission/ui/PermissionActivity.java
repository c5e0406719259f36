/*
 * Shows a vertical list of permissions from PermissionAdapter under a toolbar that acts as the
 * action bar. onCreate inflates the layout and wires the views in initViews. It then runs
 * updateBackgroundOnConfigChange once, so the list gets side padding from
 * UiUtil.getBottomGridOffset and the toolbar gets a top margin equal to the status bar height.
 */
package com.oplus.appdetail.model.permission.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;

import statusbar.ActivityHelper;

import permission.PermissionAdapter;

import app.detail.util.UiUtil;

public class PermissionActivity extends BaseActivity {

    private COUIRecyclerView recyclerView;
    private COUIToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity started without an intent closes before any layout is set, so the view
        // fields stay null.
        if (getIntent() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_permission);
        enableCustomStatusBar();
        ActivityHelper.setup(this);
        initViews();
        // Must run after initViews; the null checks inside only skip the work while the views are
        // unassigned.
        updateBackgroundOnConfigChange();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setPadding(
                recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                recyclerView.getPaddingBottom());
        PermissionAdapter adapter = new PermissionAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void updateBackgroundOnConfigChange() {
        super.updateBackgroundOnConfigChange();
        if (recyclerView != null) {
            int offset = UiUtil.getBottomGridOffset(this);
            // Both side paddings take the same grid offset, while top and bottom keep the values
            // from the layout.
            recyclerView.setPadding(offset, recyclerView.getPaddingTop(), offset, recyclerView.getPaddingBottom());
        }
        if (toolbar != null) {
            ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
            // The margin is set only when the parent gives the toolbar margin-capable layout
            // params; otherwise the toolbar keeps its position.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = UiUtil.getStatusBarHeight(this);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated lets the menu be displayed, but it stays empty.
        return true;
    }
}
