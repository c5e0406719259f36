/*
 * Shows the install result page and delegates header, toolbar, insets and function cards to
 * InstallPageUIHelper, using the activity-scoped PkgInstallViewModel. The helper and view model
 * exist only after onViewCreated, so onResume, refreshUi and onDestroy check isInitialized before
 * touching them. The strict safeguard state is sampled at construction and compared on each
 * resume, and a toast is shown when it has been switched on. On destroy the fragment clears
 * install caches and unregisters its install observer by track id.
 */
package ui.installfinish

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import app.binding.InstallResultBinding
import app.common.util.AppLog
import app.safeguard.SafeguardSwitchManager
import app.ui.base.KeyFragment
import com.oplus.appdetail.install.AppInstallManager
import com.oplus.appdetail.model.finish.card.stat.ExposurePage
import com.oplus.appdetail.model.finish.manager.InstallFinishCache
import com.oplus.appdetail.model.guide.repository.netrequest.GuideResultCache
import com.oplus.appdetail.model.install.repository.QueryAppTypeRepo
import com.oplus.appdetail.model.install.util.InstallPageUIHelper
import com.oplus.appdetail.model.install.util.ResultPageDialogHelper
import com.oplus.appdetail.model.install.viewmodel.InstallSuccess
import com.oplus.appdetail.model.install.viewmodel.PkgInstallViewModel

class InstallFinishFragment : KeyFragment() {

	companion object {
		private const val TAG = "InstallFinishFragmentV2"
	}

	private lateinit var viewBinding: InstallResultBinding
	private lateinit var installViewModel: PkgInstallViewModel
	private lateinit var installPageUIHelper: InstallPageUIHelper
	/**
	 * Baseline for onResume; it is updated whenever a change is seen, so the toast fires once per
	 * switch-on.
	 */
	private var enhanceGuardEnabled = SafeguardSwitchManager.isSafeguardStrict()

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// install finish page layout
		viewBinding = DataBindingUtil.inflate(inflater, 2131493076, container, false)
		return viewBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val activity = requireActivity()
		// Scoped to the activity, so this fragment sees the same install state as the activity and
		// its other fragments.
		installViewModel =
			ViewModelProvider(activity).get(PkgInstallViewModel::class.java)
		// Takes viewBinding, so this can only run after onCreateView has inflated it.
		installPageUIHelper = InstallPageUIHelper(
			this, viewBinding, installViewModel
		)

		installPageUIHelper.bindHeaderInfo()
		installPageUIHelper.setupToolbar()
		installPageUIHelper.postScrollDividerInit()
		refreshUi()

		installViewModel.parsingInstallParam(activity)

		// Exposure stats are tied to this fragment's lifecycle unless the install parameters ask
		// to skip them.
		if (!installViewModel.installParamHelper.isExposureSkipped) {
			lifecycle.addObserver(ExposurePage(installViewModel.statHelper))
		}
	}

	override fun onResume() {
		super.onResume()
		val enhanceGuardStateChange =
			SafeguardSwitchManager.isSafeguardStrict() != enhanceGuardEnabled
		AppLog.debug(
			TAG,
			TAG + " onResume " + "enhanceGuardStateChange=" + enhanceGuardStateChange
		)
		if (enhanceGuardStateChange) {
			enhanceGuardEnabled = SafeguardSwitchManager.isSafeguardStrict()
			if (enhanceGuardEnabled) {
				val activity = requireActivity()
				ResultPageDialogHelper.showSuperGuardOpenToast(activity)
			}
		}
		if (this::installPageUIHelper.isInitialized) {
			installPageUIHelper.refreshFunctionCards()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		InstallFinishCache.getInstance().clearCache()
		if (this::installViewModel.isInitialized) {
			val viewModel: PkgInstallViewModel = installViewModel
			GuideResultCache.removeGuideResult(viewModel.installParamHelper.installTrackId)
			// The last unregister flag is true for every state other than InstallSuccess,
			// including a null live value.
			val isInstallSucceed: Boolean = installViewModel.installStateLive.value == InstallSuccess
			val trackId: String = installViewModel.installParamHelper.installTrackId
			AppInstallManager.unregisterInstallObserver(trackId, this, true, true, !isInstallSucceed)
		}
		QueryAppTypeRepo.clearCache()
	}

	/**
	 * Finishes the whole activity instead of popping this page, and returns true to report the
	 * back press as handled.
	 */
	override fun interceptBackPress(): Boolean {
		requireActivity().finish()
		return true
	}

	override fun refreshUi() {
		if (this::installPageUIHelper.isInitialized) {
			installPageUIHelper.applyWindowInsets()
		}
	}
}
