/*
 * Maps layout ids to data-binding classes for this module, which knows one layout,
 * activity_web_view. The static table turns a layout id into an internal index; getDataBinder
 * looks that up and checks the root view's tag before building a WebViewActivityBindingImpl.
 * getLayoutId does the reverse lookup from tag to id, and collectDependencies returns two further
 * mappers for other modules.
 */
package com.oplus.appdetail.platform;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.webview.binding.WebViewActivityBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * SparseIntArray.get returns 0 for a missing key, so indexes start at 1 and 0 means "layout
     * unknown".
     */
    private static final SparseIntArray LAYOUT_ID_LOOKUP;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        LAYOUT_ID_LOOKUP = sparseIntArray;
        // R.layout.activity_web_view
        sparseIntArray.put(2131492904, 1);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // The list holds two mappers, each created anew on every call.
        ArrayList arrayList = new ArrayList(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.support.card.DataBinderMapperImpl());
        return arrayList;
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int i) {
        int index = LAYOUT_ID_LOOKUP.get(i);
        // Unknown layout ids yield no binding instead of an error.
        if (index <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag != null) {
            // Index 1 is the only entry in the table, so any other index returns null.
            if (index != 1) {
                return null;
            }
            if ("layout/activity_web_view_0".equals(tag)) {
                return new WebViewActivityBindingImpl(component, view);
            }
            // A tagged view whose tag is not the expected root tag is rejected.
            throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
        }
        // A known layout whose root view carries no tag cannot be bound.
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int i) {
        // Returns null for a null or empty array, an unknown layout, or a tagged first view; it
        // throws only when the first view of a known layout is untagged.
        if (views == null || views.length == 0 || LAYOUT_ID_LOOKUP.get(i) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override // androidx.databinding.DataBinderMapper
    public String convertBrIdToString(int localId) {
        // This module declares no binding variables.
        return null;
    }

    @Override // androidx.databinding.DataBinderMapper
    public int getLayoutId(String tag) {
        // The root tag of activity_web_view maps back to its layout id; 0 for any other tag.
        if ("layout/activity_web_view_0".equals(tag)) {
            return 2131492904;
        }
        return 0;
    }
}
