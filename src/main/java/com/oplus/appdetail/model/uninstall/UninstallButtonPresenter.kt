/*
 * Binds the uninstall button to the view model's page state. A click in the started state runs the
 * uninstall path, a click in the done or failed state finishes the activity with a report, and a
 * click in any other state does nothing. When retain info carries a message, the uninstall path
 * first shows a confirmation dialog. When minor mode is on and the auth state is 0, it shows a
 * minor-auth dialog instead of calling viewModel.startUninstall. Construction sets the label,
 * colors and listener, and the activity calls updateButtonText and updateButtonWidth later as
 * state or layout changes.
 */
package com.oplus.appdetail.model.uninstall

import android.text.TextUtils
import android.view.View
import app.binding.UninstallActivityBindingBase
import app.common.util.AppLog
import app.detail.util.ActivityUtils
import app.detail.util.UiUtil
import app.stat.CdoStatManager
import app.stat.PageEventReporter
import app.uninstall.state.AppRetainInfo
import app.uninstall.state.UninstallDone
import app.uninstall.state.UninstallFailed
import app.uninstall.state.UninstallStarted
import app.uninstall.state.UninstallState
import com.garberex.appcompat.button.COUIButton
import com.oplus.appdetail.R
import com.oplus.appdetail.model.uninstall.viewmodel.UninstallViewModel
import theme.ThemeAttrResolver
import app.dialog.AlertDialogBuilder
import ui.ConfirmDialogBuilder
import ui.DebounceClickListener

class UninstallButtonPresenter(
	private val activity: UninstallPackageActivity,
	private val viewModel: UninstallViewModel,
	activityBinding: UninstallActivityBindingBase,
) {
	/**
	 * Taken from the binding once; all later text, color, width and listener changes apply to this
	 * same instance.
	 */
	private val uninstallButton: COUIButton = activityBinding.uninstallButton

	init {
		// System apps start with the retry_uninstall label instead of the layout's default text.
		if (viewModel.extJumpParam.isSystemApp()) {
			uninstallButton.setText(R.string.retry_uninstall)
		}

		applyButtonStyle()
		setupClickListener()
	}

	// 按钮点击事件
	private fun setupClickListener() {
		val clickListener = object : DebounceClickListener(500) {
			override fun onDebounceClick(v: View?) {
				// The state is read at click time, so the same button acts as start, close or
				// no-op depending on where the uninstall flow is.
				val curStatus = viewModel.pageState.value
				AppLog.debug("appdetail_uninstall", "uninstall button click current status: $curStatus")
				if (curStatus is UninstallStarted) {
					startUninstall()
				} else if (curStatus is UninstallDone) {
					dismissWithReport()
				} else if (curStatus is UninstallFailed) {
					closeWithReport()
				} else {
					AppLog.debug("appdetail_uninstall", "uninstall button click skip")
				}
			}
		}
		uninstallButton.setOnClickListener(clickListener)
	}

	// 卸载结束或失败后更新按钮文字
	fun updateButtonText(curStatus: UninstallState) {
		// Done and failed share one label; any other state leaves the current text untouched.
		if (curStatus is UninstallDone || curStatus is UninstallFailed) {
			uninstallButton.setText(R.string.uninstall_button_done)
		}
	}

	// 设置按钮样式
	private fun applyButtonStyle() {
		// The background takes the theme's red attribute and the text is fixed white, whatever the
		// current theme.
		ThemeAttrResolver.getAttrColor(activity, R.attr.couiColorRed).let {
			uninstallButton.setDrawableColor(it)
		}
		activity.resources.getColor(R.color.coui_color_white, activity.theme).let {
			uninstallButton.setTextColor(it)
		}
	}

	// 未成年人卸载提示弹窗
	private fun showMinorUninstallDialog() {
		val msg = if (viewModel.extJumpParam.isSystemApp()) {
			activity.getString(R.string.uninstall_app_enforce_report_msg)
		} else {
			activity.getString(R.string.uninstall_app_report_msg)
		}
		val tag = viewModel.pageInfo.extJumpTag
		// Copying into a new HashMap lets dialog_type and btn_type be added without changing the
		// map returned by CdoStatManager.
		val commonStatMap = HashMap(CdoStatManager.getCommonStatMapByTag(tag))
		commonStatMap["dialog_type"] = "minor_uninstall_dialog"
		val dialog = ConfirmDialogBuilder.create(activity, { dialog, i ->
			run {
				// 不允许
				dialog.dismiss()
				// Both buttons write into the same map, so btn_type holds whichever button was
				// pressed last.
				commonStatMap["btn_type"] = "cancel"
				CdoStatManager.performSimpleEvent(
					"10005",
					"1052",
					commonStatMap
				)
			}
		}, { dialog, _ ->
			run {
				// 允许
				ActivityUtils.requestMinorAuth(activity)
				// Allow only requests minor authorization; this dialog never calls startUninstall
				// itself.
				dialog.dismiss()
				commonStatMap["btn_type"] = "allow"
				CdoStatManager.performSimpleEvent(
					"10005",
					"1052",
					commonStatMap
				)
			}
		}, msg)
		dialog.show()
		// The show event carries dialog_type but no btn_type, because no button has been pressed
		// yet.
		CdoStatManager.performSimpleEvent(
			"10006",
			"1042",
			commonStatMap
		)
	}

	// 弹窗提示用户询问是否确认卸载应用
	private fun showUninstallConfirmDialog(msg: String) {
		// One system-app flag selects both the enforce title and the enforce positive label.
		val isUpdatedSysApp = viewModel.extJumpParam.isSystemApp()
		val appName = viewModel.extJumpParam.getAppName()
		val dialogTitle = if (isUpdatedSysApp) {
			activity.getString(R.string.uninstall_app_enforce_dialog_title, appName)
		} else {
			activity.getString(R.string.uninstall_app_dialog_title, appName)
		}
		val positiveButton =
			if (isUpdatedSysApp) R.string.uninstall_app_enforce_dialog_positive else R.string.uninstall_app_dialog_positive

		val confirmDlg = AlertDialogBuilder(activity)
		confirmDlg.setTitle(dialogTitle)
		confirmDlg.setMessage(msg)
		confirmDlg.setPositiveButton(positiveButton) { dialog, _ ->
			run {
				dialog.dismiss()
				// The minor gate is checked again here because this dialog runs before
				// startUninstall's own minor check is reached.
				if (ActivityUtils.isMinorMode(activity) && ActivityUtils.getMinorAuthState(
						activity
					) == 0
				) {
					showMinorUninstallDialog()
				} else {
					viewModel.startUninstall(activity)
					PageEventReporter.reportUnloadEnd(viewModel.extJumpParam.getAppPkgName())
				}
			}
		}
		confirmDlg.setNegativeButton(R.string.uninstall_app_dialog_negative) { dialog, _ ->
			run {
				dialog.dismiss()
				PageEventReporter.reportUnloadStart(viewModel.extJumpParam.getAppPkgName())
				activity.finish()
			}
		}
		UiUtil.applyAnimLevel(confirmDlg)
		// Not cancelable, so the dialog closes only through one of its two buttons.
		confirmDlg.setCancelable(false)
		confirmDlg.show()
	}


	// 更新卸载按钮宽度
	fun updateButtonWidth() {
		val lp = uninstallButton.layoutParams
		// Null layout params skip the change; otherwise the width becomes the title height from
		// UiUtil.
		lp?.width = UiUtil.getTitleHeight(activity)
	}


	//执行卸载
	private fun startUninstall() {
		// A null retain info or a null message both yield null and skip the confirmation dialog.
		val repairDialogDesc =
			(viewModel.retainInfo.value as AppRetainInfo?)?.retainDialogMsg

		// The explicit null check lets Kotlin smart-cast the message to String for the dialog
		// call.
		if (!TextUtils.isEmpty(repairDialogDesc) && repairDialogDesc != null) {
			showUninstallConfirmDialog(repairDialogDesc)
			PageEventReporter
				.reportPageUnload(viewModel.extJumpParam.getAppPkgName())
		} else {
			// Auth state 0 in minor mode routes to the authorization dialog instead of
			// uninstalling.
			if (ActivityUtils.isMinorMode(activity) && ActivityUtils.getMinorAuthState(activity) == 0) {
				showMinorUninstallDialog()
			} else {
				viewModel.startUninstall(activity)
				PageEventReporter.reportEvent1042(viewModel.pageInfo.toStatMap())
			}
		}
	}

	//退出卸载页
	private fun closeWithReport() {
		// The activity finishes first and the 1043 event is reported afterwards; the done path
		// uses the same order.
		activity.finish()
		PageEventReporter.reportEvent1043(viewModel.pageInfo.toStatMap())
	}

	//退出卸载页
	private fun dismissWithReport() {
		activity.finish()
		PageEventReporter.reportEvent1043(viewModel.pageInfo.toStatMap())
	}

}
