/*
 * Lets the user order the identity verification modes. onCreate loads the stored mode keys, plus
 * an enrolled key kept in preferences, into verifyModeValueList. On each onResume, a background
 * thread checks which modes are usable; the main thread then moves keys between the usable and
 * disabled lists and rebuilds both RecyclerViews. Only the usable list can be dragged, through
 * dragStarter and touchHelper. onPause clears the enrolled key in preferences and saves the usable
 * list.
 */
package com.oplus.appdetail.model.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil;

import identity.verify.ItemDragCallback;
import identity.verify.VerifyModeAdapter;

import app.biometric.FaceVerifyUtil;
import app.biometric.KeyguardUtil;

import app.detail.util.PreferenceHelper2;
import app.detail.util.UiUtil;

import executor.BackgroundExecutor;

import drag.DragStarter;

import java.util.ArrayList;
import java.util.List;

/**
 * 验证方式
 */
public class IdentityVerifyModeFragment extends Fragment {
    /**
     * Keys of the usable modes in display order; this list is passed to
     * IdentityVerifyUtil.saveVerifyModes.
     */
    private List<String> verifyModeValueList = new ArrayList<>();
    /**
     * Keys of the unusable modes; it starts empty and is filled only during a refresh.
     */
    private List<String> disabledModeValueList = new ArrayList<>();
    /**
     * Non-null means the key was read in onCreate and added to the usable list, and onPause must
     * clear it.
     */
    private String enrollVerifyModeKey = null;
    private Context context;
    private RecyclerView usableVerifyModeListView;
    private ItemTouchHelper touchHelper;
    private RecyclerView disabledVerifyModeListView;
    private TextView disabledVerifyModeTitle;
    private TextView usableVerifyModeTitle;
    /**
     * touchHelper exists only once the usable list has been shown, so drag requests before that
     * are ignored.
     */
    private DragStarter dragStarter = new DragStarter() {
        @Override
        public void startDrag(RecyclerView.ViewHolder viewHolder) {
            if (touchHelper != null) {
                touchHelper.startDrag(viewHolder);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        loadVerifyModeFromPref();
    }

    private void loadVerifyModeFromPref() {
        verifyModeValueList = IdentityVerifyUtil.getStoredVerifyModes();
        // A null result from storage counts as no stored modes.
        if (verifyModeValueList == null) {
            verifyModeValueList = new ArrayList<>();
        }
        enrollVerifyModeKey = loadEnrollVerifyModeKey();
        if (enrollVerifyModeKey != null) {
            // The enrolled key goes to the end, after the stored modes.
            verifyModeValueList.add(enrollVerifyModeKey);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_identity_verify, container, false);
        usableVerifyModeTitle = view.findViewById(R.id.title_verify_mode_usable);
        usableVerifyModeListView = view.findViewById(R.id.recycler_verify_mode_usable);
        disabledVerifyModeListView = view.findViewById(R.id.recycler_verify_mode_unusable);
        disabledVerifyModeTitle = view.findViewById(R.id.title_verify_mode_unusable);
        UiUtil.disableOverScroll(usableVerifyModeListView);
        UiUtil.disableOverScroll(disabledVerifyModeListView);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (enrollVerifyModeKey != null) {
            // Writes null under the same preference key that loadEnrollVerifyModeKey reads.
            PreferenceHelper2.putString(
                    requireContext(), "_key", null);
        }
        // An empty or missing list is never saved, so the stored modes survive a refresh that
        // found every mode unusable.
        if (verifyModeValueList == null || verifyModeValueList.isEmpty()) {
            return;
        }
        IdentityVerifyUtil.saveVerifyModes(verifyModeValueList);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshVerifyModeSync();
    }

    /**
     * Mode checks run on a background thread. The lists and the views are updated in the
     * main-thread callback.
     */
    private void refreshVerifyModeSync() {
        BackgroundExecutor.runOnBackground(new Runnable() {
            @Override
            public void run() {

                final boolean lockPatternEnabled = KeyguardUtil.isKeyguardSecure(context);
                final boolean biometricSupported = FaceVerifyUtil.isBiometricSupported(getContext());
                // The short-circuit queries biometric readiness only when biometrics are
                // supported.
                final boolean biometricReady =
                        biometricSupported && FaceVerifyUtil.isBiometricReady(context);
                final boolean pictureEnabled = IdentityVerifyUtil.isPictureVerifyEnabled();

                BackgroundExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVerifyModeStatus(lockPatternEnabled, "verify_mode_lock_pattern");
                        // An unsupported biometric mode is not moved, so it stays wherever the
                        // stored list put it.
                        if (biometricSupported) {
                            updateVerifyModeStatus(biometricReady, "verify_mode_biometric");
                        }
                        updateVerifyModeStatus(pictureEnabled, "verify_mode_picture");
                        showUsableModeListIfNeed();
                        showUnusableModeListIfNeed();
                    }
                });
            }
        });
    }

    /**
     * Enabling removes the key from the disabled list and appends it to the usable list if absent;
     * disabling does the reverse. Example: usable [verify_mode_lock_pattern, verify_mode_picture]
     * with no secure keyguard becomes usable [verify_mode_picture] and disabled
     * [verify_mode_lock_pattern].
     */
    private void updateVerifyModeStatus(boolean enable, String verifyModeKey) {
        if (enable) {
            disabledModeValueList.remove(verifyModeKey);
            if (!verifyModeValueList.contains(verifyModeKey)) {
                verifyModeValueList.add(verifyModeKey);
            }
        } else {
            verifyModeValueList.remove(verifyModeKey);
            if (!disabledModeValueList.contains(verifyModeKey)
                    && !"verify_mode_picture".equals(verifyModeKey)) {
                disabledModeValueList.add(verifyModeKey);
            }
        }
    }

    private void showUsableModeListIfNeed() {
        if (!verifyModeValueList.isEmpty()) {
            usableVerifyModeTitle.setVisibility(View.VISIBLE);
            usableVerifyModeListView.setVisibility(View.VISIBLE);
            // Each refresh installs a new layout manager, adapter and ItemTouchHelper; dragStarter
            // reads the touchHelper field, so it always uses the newest helper.
            usableVerifyModeListView.setLayoutManager(new LinearLayoutManager(context));
            VerifyModeAdapter adapter =
                    new VerifyModeAdapter(verifyModeValueList, dragStarter, false);
            usableVerifyModeListView.setAdapter(adapter);
            ViewCompat.setNestedScrollingEnabled(usableVerifyModeListView, true);
            ItemDragCallback callback = new ItemDragCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(usableVerifyModeListView);
        } else {
            usableVerifyModeTitle.setVisibility(View.GONE);
            usableVerifyModeListView.setVisibility(View.GONE);
        }
    }

    private void showUnusableModeListIfNeed() {
        if (!disabledModeValueList.isEmpty()) {
            disabledVerifyModeTitle.setVisibility(View.VISIBLE);
            disabledVerifyModeListView.setVisibility(View.VISIBLE);
            // This layout manager refuses vertical scrolling, so the disabled list never scrolls
            // on its own.
            disabledVerifyModeListView.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            VerifyModeAdapter adapter =
                    new VerifyModeAdapter(disabledModeValueList, true);
            disabledVerifyModeListView.setAdapter(adapter);
        } else {
            disabledVerifyModeTitle.setVisibility(View.GONE);
            disabledVerifyModeListView.setVisibility(View.GONE);
        }
    }

    private String loadEnrollVerifyModeKey() {
        return PreferenceHelper2.getString(requireContext(),
                "_key", null);
    }

}
