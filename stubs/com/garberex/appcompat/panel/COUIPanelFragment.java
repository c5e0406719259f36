// Stand-in for the maker's UI library panel page (COUIPanelFragment): an AndroidX Fragment whose view
// is a vertical container; the page adds its own content to getContentView(). onShow is called by
// the hosting panel (e_2) once the panel is on screen.
package com.garberex.appcompat.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class COUIPanelFragment extends Fragment {
    private LinearLayout contentView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = new LinearLayout(inflater.getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return contentView;
    }

    /** the container the page puts its content in */
    public View getContentView() {
        return contentView;
    }

    /** the panel is shown; ignoreAnimation as the panel passes it */
    public void onShow(Boolean ignoreAnimation) {
    }
}
