// Stand-in for the maker's UI library bottom-sheet panel host (COUIBottomSheetDialogFragment, known to
// the code by its obfuscated name e_2): an AndroidX DialogFragment whose dialog is a
// COUIBottomSheetDialog and whose content is the main panel fragment, added as a child fragment.
// Obfuscated members as the code calls them: j() dismisses the panel, p() is its dialog.
package com.garberex.appcompat.panel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class e_2 extends DialogFragment {
    private Fragment mainPanelFragment;
    private boolean showInMaxHeight;
    private boolean draggable;
    private Runnable dismissAction;
    private int containerId = View.NO_ID;

    public void setMainPanelFragment(Fragment fragment) {
        mainPanelFragment = fragment;
    }

    /** the same as setMainPanelFragment */
    public void setContentFragment(Fragment fragment) {
        setMainPanelFragment(fragment);
    }

    public Fragment getMainPanelFragment() {
        return mainPanelFragment;
    }

    public void setShowInMaxHeight(boolean maxHeight) {
        showInMaxHeight = maxHeight;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /** runs once the panel has been dismissed */
    public void setOnDismissAction(Runnable action) {
        dismissAction = action;
    }

    /** the same as setOnDismissAction */
    public void setOnDismissCallback(Runnable action) {
        setOnDismissAction(action);
    }

    /** dismisses the panel */
    public void j() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /** the panel's dialog */
    public Dialog p() {
        return getDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        COUIBottomSheetDialog dialog = new COUIBottomSheetDialog(requireContext());
        dialog.setShowInMaxHeight(showInMaxHeight);
        dialog.setDraggable(draggable);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        root.setId(containerId);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                showInMaxHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mainPanelFragment != null && getChildFragmentManager().findFragmentById(containerId) == null) {
            getChildFragmentManager().beginTransaction().replace(containerId, mainPanelFragment).commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View view = getView();
        if (view != null && mainPanelFragment instanceof COUIPanelFragment) {
            view.post(() -> {
                if (mainPanelFragment.isAdded()) {
                    ((COUIPanelFragment) mainPanelFragment).onShow(Boolean.FALSE);
                }
            });
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissAction != null) {
            dismissAction.run();
        }
    }
}
