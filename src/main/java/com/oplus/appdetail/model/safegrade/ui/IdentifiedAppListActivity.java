/*
 * Lists identified apps in a two-column vertical grid. onCreate binds the views, sets the load
 * view to status 1, subscribes dataObserver to the view model's app list, then asks the view model
 * to load. The observer sets status 3 for a null or empty list; otherwise it sets status 0 and
 * installs a new adapter. Padding follows the shared content padding, and each resume reports a
 * page statistic.
 */
package com.oplus.appdetail.model.safegrade.ui;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.heytap.cdo.security.domain.AuthAppDto;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.activity.BaseActivity;
import app.common.util.ColorUtils;
import com.oplus.appdetail.model.safegrade.view.LoadDataView;
import com.oplus.appdetail.model.safegrade.viewModel.AuthAppListViewModel;

import adapter.IdentifiedAppAdapter;

import java.util.List;

import app.stat.PageStatistics;

public class IdentifiedAppListActivity extends BaseActivity {

    private IdentifiedAppAdapter adapter;
    private LoadDataView loadDataView;
    private RecyclerView recyclerView;
    private ConstraintLayout rootLayout;

    /**
     * A fresh IdentifiedAppAdapter is built on every emission, replacing the previous one.
     */
    Observer dataObserver = new Observer<List<AuthAppDto>>() {
        @Override
        public void onChanged(List<AuthAppDto> authAppDtos) {
            if (authAppDtos == null || authAppDtos.isEmpty()) {
                loadDataView.setLoadingStatus(3);
                return;
            }
            loadDataView.setLoadingStatus(0);
            adapter = new IdentifiedAppAdapter(authAppDtos);
            recyclerView.setAdapter(adapter);
        }
    };

    private void onNavigationBack(View v) {
        super.onIconBackClicked(v);
    }

    @Override
    protected void updateContentPadding() {
        super.updateContentPadding();
        // rootLayout is null until onCreate assigns it, so earlier calls only apply the base
        // padding.
        if (rootLayout != null) {
            int padding = ColorUtils.getContentPadding(this);
            // Only the horizontal padding is replaced; the top and bottom padding are kept.
            rootLayout.setPadding(padding, rootLayout.getPaddingTop(), padding,
                    rootLayout.getPaddingBottom());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_appdetail_identified_applist_activity);
        initContentView();

        rootLayout = findViewById(R.id.root_layout);
        recyclerView = findViewById(R.id.authapp_recyclerview);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        loadDataView = findViewById(R.id.load_data_view);
        loadDataView.setLoadingStatus(1);
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener((v) -> {
            onNavigationBack(v);
        });

        AuthAppListViewModel viewModel = new ViewModelProvider(this).get(AuthAppListViewModel.class);
        // The observer is bound to this activity's lifecycle and is attached before loadAppList
        // triggers the request.
        viewModel.getAppList().observe(IdentifiedAppListActivity.this, dataObserver);
        viewModel.loadAppList();
        // This runs after rootLayout is assigned, so the padding is actually applied.
        updateContentPadding();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.c("10006", "1027");
    }
}
