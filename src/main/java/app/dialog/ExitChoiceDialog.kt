/*
 * Shows a two-row choice list right away on construction, after reporting the show under dialog
 * type "5". Row 0 goes to DialogActions.onContactService, row 1 goes to DialogActions.onCancel,
 * and the back key goes through the shared key listener, so every path ends in exitAction.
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

class ExitChoiceDialog(
    activity: FragmentActivity,
    private val viewModel: ParsingViewModel,
    private val exitAction: () -> Unit
) {

    init {
        showChoiceDialog(activity)
    }

    private fun showChoiceDialog(activity: FragmentActivity) {
        ParsingEventStat.reportParsingDialogShow(viewModel.getExtParams(), "5")
        // The labels are in row order, and onChoiceSelected relies on that order: index 0 is the
        // R.string.yes row.
        val items = arrayOf(
            activity.getString(R.string.yes),
            activity.getString(R.string.component_detail_used_cancel)
        )
        val builder = AlertDialogBuilder(activity).apply {
            setTitleRes(R.string.component_detail_used_app_choice_dialog_title)
            setMessageRes(R.string.component_tip_title)
            setAdapter(ChoiceListAdapter(activity, items, DialogActions.getTwoButtonStyles())) { dialog, which -> onChoiceSelected(dialog, which) }
        }
        UiUtil.applyAnimLevel(builder)
        builder.setOnKeyListener(DialogActions.createKeyListener(exitAction))
        val dialog = builder.show()
        // Touches outside are ignored, so the only ways out are a row or back.
        dialog.setCanceledOnTouchOutside(false)
        DialogLifecycleProxy(dialog, activity.lifecycle)
    }

    private fun onChoiceSelected(dialog: DialogInterface, which: Int) {
        // Indices other than 0 and 1 match no branch and leave the dialog open.
        when (which) {
            0 -> DialogActions.onContactService("5", dialog, viewModel, exitAction)
            1 -> DialogActions.onCancel("5", dialog, viewModel.getExtParams(), exitAction)
        }
    }
}
