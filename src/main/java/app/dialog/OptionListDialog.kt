/*
 * Shows a two-row list as soon as it is built, with labels from
 * R.array.detail_trial_dialog_menu_list and a show report under dialog type "4". Row 0 goes to
 * DialogActions.onContactService and row 1 goes to DialogActions.onCancel, while the back key runs
 * exitAction through the shared listener. Apart from the dialog type and the label source, it
 * follows the same steps as ExitChoiceDialog.
 */
package app.dialog

import adapter.ChoiceListAdapter
import app.dialog.AlertDialogBuilder
import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.detail.util.UiUtil
import app.stat.ParsingEventStat
import com.oplus.appdetail.R
import com.oplus.appdetail.modelv2.helper.DialogLifecycleProxy
import com.oplus.appdetail.modelv2.parsing.ParsingViewModel

class OptionListDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val exitAction: () -> Unit
) {

    init {
        showOptionDialog(activity)
    }

    private fun showOptionDialog(activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.getExtParams(), "4")
        val builder = AlertDialogBuilder(activity).apply {
            setTitleRes(R.string.component_detail_used_app_choice_dialog_title)
            setMessageRes(R.string.component_tip_title)
            // The order of this array decides which choice maps to index 0 and which to index 1 in
            // onOptionSelected, and only two styles are supplied.
            val menuItems = activity.resources.getStringArray(R.array.detail_trial_dialog_menu_list)
            setAdapter(ChoiceListAdapter(activity, menuItems, DialogActions.getTwoButtonStyles())) { dialog, which -> onOptionSelected(dialog, which) }
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(DialogActions.createKeyListener(exitAction))
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onOptionSelected(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> DialogActions.onContactService("4", dialog, viewModel, exitAction)
            1 -> DialogActions.onCancel("4", dialog, viewModel.getExtParams(), exitAction)
        }
    }
}
