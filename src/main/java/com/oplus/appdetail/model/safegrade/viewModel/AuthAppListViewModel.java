/*
 * loadAppList starts the request, the request hands its list back through setAppList, and the page
 * observes getAppList.
 */
package com.oplus.appdetail.model.safegrade.viewModel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.heytap.cdo.security.domain.AuthAppDto;
import com.oplus.appdetail.model.safegrade.net.AppListGetRequest;

import java.util.List;

/**
 * Holds the authorised app list of IdentifiedAppListActivity; AppListGetRequest fills it from a
 * background thread.
 */
public class AuthAppListViewModel extends ViewModel {

    private final MutableLiveData<List<AuthAppDto>> appList = new MutableLiveData<>();

    public MutableLiveData<List<AuthAppDto>> getAppList() {
        return appList;
    }

    public void setAppList(List<AuthAppDto> list) {
        // Uses postValue, so it may be called from any thread. Observers get the value on the main
        // thread.
        appList.postValue(list);
    }

    public void loadAppList() {
        new AppListGetRequest().fetchAppList(this);
    }
}
