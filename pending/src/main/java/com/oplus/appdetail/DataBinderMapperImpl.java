/*
 * Resolves Android layout resource ids and view tags to the data-binding objects for this module's
 * layouts, as an androidx DataBinderMapper. A static block fills two tables once when the class is
 * initialised: layoutTypes turns a layout resource id into a small local id, and layoutIdsByTag
 * turns a tag string back into a resource id. getDataBinder looks up the local id, reads the root
 * view's tag, accepts only the one known tag for that layout and constructs the matching binding.
 * The View[] overload does the same for the four layouts whose bindings take several roots.
 * collectDependencies names three further mappers, and a result of null or 0 from this class means
 * the layout is not one of its own.
 */
package com.oplus.appdetail;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding.AnimatedPanelBindingImpl;
import app.binding.AppCardBindingImpl;
import app.binding.AppBarLayoutBinding;
import app.binding.ButtonPanelBindingImpl;
import app.binding.FinishActionsBinding;
import app.binding.GuideActivityBinding;
import app.binding.GuideContentBinding;
import app.binding.GuideStubBinding;
import binding.GuideUtil;
import binding.HorizontalSingleResCardBinding;
import app.binding.IconTextRowBindingImpl;
import app.binding.InstallResultContentBinding;
import binding.LayoutBottomThreeButtonBinding;
import binding.NoRecommendNewBinding;
import app.binding.RecommendCardBinding;
import app.binding.ScrollableContentBindingImpl;
import app.binding.SearchToolbarBindingImpl;
import app.binding.TextRowBindingImpl;
import binding.ThreeImageResCardBinding;
import app.binding.TripleButtonBindingImpl;
import app.binding.UninstallActivityBinding;
import app.binding.UninstallSuccessResultBinding;
import binding.VerifyCallback;

/**
 * Maps this module's layout resource ids to their generated binding classes. Each layout gets a
 * local id from 1 to 23. SparseIntArray.get returns 0 for unknown keys, so 0 is never used as a
 * local id and means "not a layout of this module".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * These values must stay equal to the literals stored in layoutTypes below. Renumbering one
     * list without the other sends a layout to the wrong switch case.
     */
    private static final int LAYOUT_ACTIVITYCALLINTERCEPT = 1;
    private static final int LAYOUT_ACTIVITYCANCELINSTALL = 2;
    private static final int LAYOUT_ACTIVITYINSTALLGRANT = 3;
    private static final int LAYOUT_ACTIVITYPACKAGEPARSING = 4;
    private static final int LAYOUT_ACTIVITYPICTUREVERIFY = 5;
    private static final int LAYOUT_ACTIVITYSAFEGRADECONTROL = 6;
    private static final int LAYOUT_ACTIVITYUNINSTALLPACKAGE = 7;
    private static final int LAYOUT_FRAGMENTBASICMINORS = 8;
    private static final int LAYOUT_FRAGMENTENHANCEGUARD = 9;
    private static final int LAYOUT_FRAGMENTENHANCEGUARDPANEL = 10;
    private static final int LAYOUT_FRAGMENTENHANCEMINORS = 11;
    private static final int LAYOUT_FRAGMENTINSTALLFINISHNEW = 12;
    private static final int LAYOUT_HORIZONTALFOURRESCARD = 13;
    private static final int LAYOUT_HORIZONTALSINGLERESCARD = 14;
    private static final int LAYOUT_LAYOUTBOTTOMTHREEBUTTON = 15;
    private static final int LAYOUT_LAYOUTENHANEGUARDPRESCAN = 16;
    private static final int LAYOUT_LAYOUTGUIDEBOTTOMVIEW = 17;
    private static final int LAYOUT_LAYOUTGUIDEHEADERAPPINFO = 18;
    private static final int LAYOUT_LAYOUTHEADERAPPINFOVIEW = 19;
    private static final int LAYOUT_LAYOUTNORECOMMENDNEW = 20;
    private static final int LAYOUT_LAYOUTRECOMMENDCARD = 21;
    private static final int LAYOUT_LAYOUTUNINSTALLSUCCESSRESULT = 22;
    private static final int LAYOUT_THREEIMAGERESCARD = 23;

    /**
     * Keyed by layout resource id, with values 1 to 23; both getDataBinder overloads read it. For
     * example, R.layout.activity_install_grant maps to 3, which selects the
     * LAYOUT_ACTIVITYINSTALLGRANT case and builds a ButtonPanelBindingImpl.
     */
    private static final SparseIntArray layoutTypes;

    /**
     * Maps a tag string to its layout resource id and is read only by getLayoutId. With capacity
     * 23, HashMap allocates 32 buckets and resizes past 24 entries, so the 23 entries fit without
     * a resize.
     */
    private static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(23);

    static {
        // Sized for the 23 layouts; adding one without raising this only makes the array grow.
        SparseIntArray sparseIntArray = new SparseIntArray(23);
        // The tables are written only in this block, which runs before any method of the class can
        // run, so every lookup sees them complete.
        layoutTypes = sparseIntArray;
        // The values here repeat the LAYOUT_ constants as literals, so both lists must be edited
        // together.
        sparseIntArray.put(R.layout.activity_call_intercept, 1);
        layoutTypes.put(R.layout.activity_cancel_install, 2);
        layoutTypes.put(R.layout.activity_install_grant, 3);
        layoutTypes.put(R.layout.activity_package_parsing, 4);
        layoutTypes.put(R.layout.activity_picture_verify, 5);
        layoutTypes.put(R.layout.activity_safe_grade_control, 6);
        layoutTypes.put(R.layout.activity_uninstall_package, 7);
        layoutTypes.put(R.layout.fragment_basic_minors, 8);
        layoutTypes.put(R.layout.fragment_enhance_guard, 9);
        layoutTypes.put(R.layout.fragment_enhance_guard_panel, 10);
        layoutTypes.put(R.layout.fragment_enhance_minors, 11);
        layoutTypes.put(R.layout.fragment_install_finish_new, 12);
        layoutTypes.put(R.layout.horizontal_four_res_card, 13);
        layoutTypes.put(R.layout.horizontal_single_res_card, 14);
        layoutTypes.put(R.layout.layout_bottom_three_button, 15);
        layoutTypes.put(R.layout.layout_enhane_guard_prescan, 16);
        layoutTypes.put(R.layout.layout_guide_bottom_view, 17);
        layoutTypes.put(R.layout.layout_guide_header_app_info, 18);
        layoutTypes.put(R.layout.layout_header_app_info_view, 19);
        layoutTypes.put(R.layout.layout_no_recommend_new, 20);
        layoutTypes.put(R.layout.layout_recommend_card, 21);
        layoutTypes.put(R.layout.layout_uninstall_success_result, 22);
        layoutTypes.put(R.layout.three_image_res_card, 23);
        // Each key is "layout/" plus the layout name plus "_0", the same string getDataBinder
        // compares a tag against. For example, "layout/fragment_basic_minors_0" yields
        // R.layout.fragment_basic_minors, which layoutTypes maps to 8.
        layoutIdsByTag.put("layout/activity_call_intercept_0", R.layout.activity_call_intercept);
        layoutIdsByTag.put("layout/activity_cancel_install_0", R.layout.activity_cancel_install);
        layoutIdsByTag.put("layout/activity_install_grant_0", R.layout.activity_install_grant);
        layoutIdsByTag.put("layout/activity_package_parsing_0", R.layout.activity_package_parsing);
        layoutIdsByTag.put("layout/activity_picture_verify_0", R.layout.activity_picture_verify);
        layoutIdsByTag.put("layout/activity_safe_grade_control_0", R.layout.activity_safe_grade_control);
        layoutIdsByTag.put("layout/activity_uninstall_package_0", R.layout.activity_uninstall_package);
        layoutIdsByTag.put("layout/fragment_basic_minors_0", R.layout.fragment_basic_minors);
        layoutIdsByTag.put("layout/fragment_enhance_guard_0", R.layout.fragment_enhance_guard);
        layoutIdsByTag.put("layout/fragment_enhance_guard_panel_0", R.layout.fragment_enhance_guard_panel);
        layoutIdsByTag.put("layout/fragment_enhance_minors_0", R.layout.fragment_enhance_minors);
        layoutIdsByTag.put("layout/fragment_install_finish_new_0", R.layout.fragment_install_finish_new);
        layoutIdsByTag.put("layout/horizontal_four_res_card_0", R.layout.horizontal_four_res_card);
        layoutIdsByTag.put("layout/horizontal_single_res_card_0", R.layout.horizontal_single_res_card);
        layoutIdsByTag.put("layout/layout_bottom_three_button_0", R.layout.layout_bottom_three_button);
        layoutIdsByTag.put("layout/layout_enhane_guard_prescan_0", R.layout.layout_enhane_guard_prescan);
        layoutIdsByTag.put("layout/layout_guide_bottom_view_0", R.layout.layout_guide_bottom_view);
        layoutIdsByTag.put("layout/layout_guide_header_app_info_0", R.layout.layout_guide_header_app_info);
        layoutIdsByTag.put("layout/layout_header_app_info_view_0", R.layout.layout_header_app_info_view);
        layoutIdsByTag.put("layout/layout_no_recommend_new_0", R.layout.layout_no_recommend_new);
        layoutIdsByTag.put("layout/layout_recommend_card_0", R.layout.layout_recommend_card);
        layoutIdsByTag.put("layout/layout_uninstall_success_result_0", R.layout.layout_uninstall_success_result);
        layoutIdsByTag.put("layout/three_image_res_card_0", R.layout.three_image_res_card);
    }

    /**
     * Turns a tag back into a layout resource id. Every id this can return is also a key of
     * layoutTypes, so a known tag always leads to a case in getDataBinder.
     */
    @Override
    public int getLayoutId(String tag) {
        // A null tag gets the same answer as an unknown tag, so callers test only for 0.
        if (tag == null) {
            return 0;
        }
        // The map holds Integer objects. An unknown tag gives null, and unboxing that directly
        // would throw NullPointerException instead of returning 0.
        Integer layoutId = layoutIdsByTag.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No BR names are registered here; null lets the other mappers answer.
        return null;
    }

    /**
     * Builds a new list and new mapper instances on every call. Nothing here is cached, and the
     * capacity of 3 matches the three entries added.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.oplus.appdetail.platform.DataBinderMapperImpl());
        result.add(new com.support.card.DataBinderMapperImpl());
        return result;
    }

    /**
     * Resolves in three steps: resource id to local id through layoutTypes, then a tag check, then
     * a constructor. For example, the id of activity_install_grant gives 3; a view tagged
     * "layout/activity_install_grant_0" yields a ButtonPanelBindingImpl, while the tag
     * "layout/activity_install_grant_1" throws IllegalArgumentException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Unknown ids come back as 0 and fail the check below.
        int localizedLayoutId = layoutTypes.get(layoutId);
        // Local ids are all from 1 to 23, so a positive value is the same as membership in this
        // module's table.
        if(localizedLayoutId > 0) {
            // The tag names the layout variant the view was inflated from. Without it the view
            // cannot be matched to a binding.
            final Object tag = view.getTag();
            // A layout this module knows, inflated without a tag, fails loudly here instead of
            // returning null. Returning null would make it look like another module's layout.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each local id is paired with one binding class, and the class names do not follow
            // the layout names. For example, local id 2 (activity_cancel_install) constructs
            // GuideUtil. Keep each case matched to its LAYOUT_ constant when adding layouts.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYCALLINTERCEPT: {
                    // Only the _0 variant of each layout is known here. A tag for any other
                    // variant throws rather than falling through to null.
                    if ("layout/activity_call_intercept_0".equals(tag)) {
                        // The tag is an Object. String.equals returns false for any tag that is
                        // not an equal String, so a non-String tag also reaches the throw, with
                        // its toString in the message.
                        return new VerifyCallback(component, view);
                    }
                    // The message carries both the layout name and the tag actually received,
                    // which is enough to tell a wrong variant from a wrong layout.
                    throw new IllegalArgumentException("The tag for activity_call_intercept is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYCANCELINSTALL: {
                    if ("layout/activity_cancel_install_0".equals(tag)) {
                        return new GuideUtil(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_cancel_install is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYINSTALLGRANT: {
                    if ("layout/activity_install_grant_0".equals(tag)) {
                        return new ButtonPanelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_install_grant is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPACKAGEPARSING: {
                    if ("layout/activity_package_parsing_0".equals(tag)) {
                        return new AnimatedPanelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_package_parsing is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPICTUREVERIFY: {
                    if ("layout/activity_picture_verify_0".equals(tag)) {
                        return new SearchToolbarBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_picture_verify is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSAFEGRADECONTROL: {
                    if ("layout/activity_safe_grade_control_0".equals(tag)) {
                        return new ScrollableContentBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_safe_grade_control is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYUNINSTALLPACKAGE: {
                    if ("layout/activity_uninstall_package_0".equals(tag)) {
                        // The view is passed as the single root. The binding's constructor
                        // receives the DataBindingComponent unchanged, and it may be null if the
                        // caller passed null.
                        return new UninstallActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_uninstall_package is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTBASICMINORS: {
                    if ("layout/fragment_basic_minors_0".equals(tag)) {
                        return new GuideActivityBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_basic_minors is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTENHANCEGUARD: {
                    if ("layout/fragment_enhance_guard_0".equals(tag)) {
                        return new GuideStubBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_enhance_guard is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTENHANCEGUARDPANEL: {
                    if ("layout/fragment_enhance_guard_panel_0".equals(tag)) {
                        return new AppBarLayoutBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_enhance_guard_panel is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTENHANCEMINORS: {
                    if ("layout/fragment_enhance_minors_0".equals(tag)) {
                        return new GuideContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_enhance_minors is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTINSTALLFINISHNEW: {
                    if ("layout/fragment_install_finish_new_0".equals(tag)) {
                        return new InstallResultContentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_install_finish_new is invalid. Received: " + tag);
                }
                case  LAYOUT_HORIZONTALFOURRESCARD: {
                    if ("layout/horizontal_four_res_card_0".equals(tag)) {
                        return new FinishActionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for horizontal_four_res_card is invalid. Received: " + tag);
                }
                case  LAYOUT_HORIZONTALSINGLERESCARD: {
                    if ("layout/horizontal_single_res_card_0".equals(tag)) {
                        return new HorizontalSingleResCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for horizontal_single_res_card is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTBOTTOMTHREEBUTTON: {
                    if ("layout/layout_bottom_three_button_0".equals(tag)) {
                        return new LayoutBottomThreeButtonBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_bottom_three_button is invalid. Received: " + tag);
                }
                // The bindings for the four layouts from here to LAYOUT_LAYOUTHEADERAPPINFOVIEW
                // take a View array, so a single root is wrapped as a one-element array. These
                // four are also the only layouts the array overload below handles.
                case  LAYOUT_LAYOUTENHANEGUARDPRESCAN: {
                    if ("layout/layout_enhane_guard_prescan_0".equals(tag)) {
                        // The single view becomes views[0] of a fresh one-element array, so these
                        // bindings receive the same shape of input as they do from the array
                        // overload.
                        return new AppCardBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_enhane_guard_prescan is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTGUIDEBOTTOMVIEW: {
                    if ("layout/layout_guide_bottom_view_0".equals(tag)) {
                        return new TripleButtonBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_guide_bottom_view is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTGUIDEHEADERAPPINFO: {
                    if ("layout/layout_guide_header_app_info_0".equals(tag)) {
                        return new TextRowBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_guide_header_app_info is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTHEADERAPPINFOVIEW: {
                    if ("layout/layout_header_app_info_view_0".equals(tag)) {
                        return new IconTextRowBindingImpl(component, new View[]{view});
                    }
                    throw new IllegalArgumentException("The tag for layout_header_app_info_view is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTNORECOMMENDNEW: {
                    if ("layout/layout_no_recommend_new_0".equals(tag)) {
                        // Local ids 20 to 23 go back to the single-view constructor form used by
                        // ids 1 to 15.
                        return new NoRecommendNewBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_no_recommend_new is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTRECOMMENDCARD: {
                    if ("layout/layout_recommend_card_0".equals(tag)) {
                        return new RecommendCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_recommend_card is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTUNINSTALLSUCCESSRESULT: {
                    if ("layout/layout_uninstall_success_result_0".equals(tag)) {
                        return new UninstallSuccessResultBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_uninstall_success_result is invalid. Received: " + tag);
                }
                case  LAYOUT_THREEIMAGERESCARD: {
                    if ("layout/three_image_res_card_0".equals(tag)) {
                        // Last case of the switch. Any new layout needs its own case here and
                        // entries in both static tables, or the id falls through to the null
                        // below.
                        return new ThreeImageResCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for three_image_res_card is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for ids absent from layoutTypes. Every local id from 1 to 23 has a case
        // that either returns or throws.
        return null;
    }

    /**
     * Resolves a binding from a set of root views. Only local ids 16 to 19 have cases here, and
     * each passes the caller's whole array to the constructor.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Checked first so that views[0] below cannot fail on an empty array.
        if(views == null || views.length == 0) {
            // An absent or empty array returns null instead of throwing, so it is treated the same
            // as a layout this module does not know.
            return null;
        }

        int localizedLayoutId = layoutTypes.get(layoutId);
        // The same membership test as the single-view overload. An id known here but outside 16 to
        // 19 passes this test and then matches no case.
        if(localizedLayoutId > 0) {
            // Only the first root's tag is checked; the remaining roots are passed on unchecked.
            final Object tag = views[0].getTag();
            if(tag == null) {
                // As in the single-view overload, a missing tag on a known layout throws, even
                // though the array itself was not empty.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_LAYOUTENHANEGUARDPRESCAN: {
                    if ("layout/layout_enhane_guard_prescan_0".equals(tag)) {
                        // The caller's array is handed over as is, with no copy made here. Its
                        // length is not limited to one, unlike the wrapped array built in the
                        // other overload.
                        return new AppCardBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_enhane_guard_prescan is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTGUIDEBOTTOMVIEW: {
                    if ("layout/layout_guide_bottom_view_0".equals(tag)) {
                        return new TripleButtonBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_guide_bottom_view is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTGUIDEHEADERAPPINFO: {
                    if ("layout/layout_guide_header_app_info_0".equals(tag)) {
                        return new TextRowBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_guide_header_app_info is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTHEADERAPPINFOVIEW: {
                    if ("layout/layout_header_app_info_view_0".equals(tag)) {
                        // This tag check is the same one the single-view overload uses for this
                        // layout, so both overloads accept exactly the same tag.
                        return new IconTextRowBindingImpl(component, views);
                    }
                    throw new IllegalArgumentException("The tag for layout_header_app_info_view is invalid. Received: " + tag);
                }
            }
        }
        // Ids of single-root layouts also end up here, because they have no case in this switch.
        return null;
    }
}
