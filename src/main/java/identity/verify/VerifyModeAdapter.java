/*
 * Shows a reorderable list of verification-mode keys, each row labelled through
 * IdentityVerifyUtil, and serves as the data side of ItemDragCallback. A touch on a row hands the
 * holder to the drag starter. The callback then calls setSelectedPosition, moveItem for each swap
 * and endDragAt at the end, and endDragAt repaints only the dividers in the affected span. In tips
 * mode, a guide icon on each row opens a dialog that leads to the system biometric or screen-lock
 * settings; the dialog's display and button choices are reported as statistics events.
 */
package identity.verify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;
import com.oplus.appdetail.model.guide.repository.identity.IdentityVerifyUtil;

import app.stat.CdoStatManager;

import app.dialog.AlertDialogBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.detail.util.MarketAppHelper;
import app.detail.util.UiUtil;

public class VerifyModeAdapter extends RecyclerView.Adapter<VerifyModeViewHolder> {
    /**
     * Null when the adapter is built with the second constructor, which leaves rows without drag.
     */
    private drag.DragStarter dragListener;
    /**
     * Mode keys in display order; moveItem swaps entries in this same list object, so the caller's
     * list is reordered as well.
     */
    private List<String> items = null;
    // Payload that only refreshes the divider
    private static final Object PAYLOAD = new Object();
    /**
     * Row position at the start of a drag, or NO_POSITION when no drag is open.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Fixed per adapter: true hides the mode icon and manages the guide icon, while false shows
     * the drag handle.
     */
    private boolean showTips = false;

    public VerifyModeAdapter(List<String> items, drag.DragStarter dragListener, boolean showTips) {
        this.items = items;
        this.dragListener = dragListener;
        this.showTips = showTips;
    }

    public VerifyModeAdapter(List<String> items, boolean showTips) {
        this.items = items;
        this.showTips = showTips;
    }

    /**
     * Sends one statistics event with fixed category and event ids, carrying the given parameters.
     */
    private void reportEvent(@NonNull Map<String, String> params) {
        CdoStatManager.performSimpleEvent("10005",
                "1052",
                params);
    }

    /**
     * Ignores out-of-range positions, such as NO_POSITION, or -1 from an empty list; a valid row
     * gets a divider-only refresh.
     */
    private void notifyItemChangedIfValid(int position) {
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position, PAYLOAD);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull VerifyModeViewHolder holder, int position) {

        holder.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With a starter and at least two rows, the first touch-down starts the drag and
                // every event of the gesture is consumed; otherwise the touch passes on to the
                // row's normal handling.
                if (dragListener != null && getItemCount() != 1) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dragListener.startDrag(holder);
                    }
                    return true;
                }
                return false;
            }
        });


        holder.titleView.setText(IdentityVerifyUtil.getVerifyModeLabel(items.get(position)));
        // Guide icon visibility was decided in onCreateViewHolder, so icons made INVISIBLE there
        // never get a listener.
        if (holder.guideIcon.getVisibility() == View.VISIBLE) {
            holder.guideIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent();
                    intent.setPackage("com.android.settings");

                    // Any key other than the two cases below leaves the type, title and message
                    // empty, and the intent with only its package.
                    String dialogType = "";
                    String title = "";
                    String message = "";
                    switch (items.get(position)) {
                        case "verify_mode_biometric":
                            dialogType = "jump_set_biometric";
                            title = context
                                    .getResources()
                                    .getString(R.string.str_dialog_title_go_biometric,
                                            context.getString(R.string.str_biology_name_text));
                            message = context.getString(R.string.str_verify_dialog_content_go_biometric,
                                    context.getString(R.string.str_biology_name1_text));
                            intent.setAction("oplus.intent.action.settings.BIOMETRIC_ENROLL_GUIDE");
                            break;
                        case "verify_mode_lock_pattern":
                            dialogType = "jump_set_key_guard";
                            title = context
                                    .getResources()
                                    .getString(R.string.str_dialog_title_go_biometric,
                                            context.getString(R.string.str_system_password_name_text));
                            message = context.getString(R.string.str_verify_dialog_content_go_biometric, context.getString(R.string.str_system_password_name_text));
                            intent.setAction("oplus.intent.action.settings.SCREEN_LOCK");
                            break;
                    }

                    // Copied into a final local because dialogType is reassigned in the switch and
                    // cannot be captured by the button listeners.
                    final String type = dialogType;
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton(context.getString(R.string.str_ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Map<String, String> params = new HashMap<>();
                            params.put("dialog_type", type);
                            // Button type 2 marks the OK choice; the settings button reports 1.
                            params.put("btn_type", "2");
                            reportEvent(params);
                        }
                    });
                    builder.setNegativeButton(context.getString(R.string.oc_go_to_set_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A failure to start settings, such as no matching activity, is
                            // swallowed so the dialog still closes and the choice is still
                            // reported.
                            try {
                                Context context = v.getContext();
                                context.startActivity(intent);
                            } catch (Exception e) {
                            }
                            dialog.dismiss();
                            Map<String, String> params = new HashMap<>();
                            params.put("dialog_type", type);
                            params.put("btn_type", "1");
                            reportEvent(params);
                        }
                    });
                    builder.show();
                    // Reports the dialog as shown, with its type, once show() has been called.
                    Map<String, String> params = new HashMap<>();
                    params.put("dialog_type", dialogType);
                    CdoStatManager.performSimpleEvent("10006",
                            "1042",
                            params);
                    UiUtil.applyAnimLevel(builder);
                }
            });
        }
        // Only the last row hides its divider; the payload-only bind reapplies this same rule
        // after moves.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VerifyModeViewHolder holder, int position, @NonNull List<Object> payloads) {
        // A full bind runs when there is no payload or any payload is foreign; only a list made
        // entirely of PAYLOAD takes the divider-only path, which keeps the listeners already set
        // on the row.
        if (payloads.isEmpty() || payloads.stream().anyMatch(item -> item != PAYLOAD)) {
            onBindViewHolder(holder, position);
        } else {
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public VerifyModeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_verify_mode_preview, parent, false);
        VerifyModeViewHolder holder = new VerifyModeViewHolder(rootView);
        // INVISIBLE rather than GONE keeps the guide icon's space in the layout when no biometric
        // is enrolled.
        if (showTips) {
            holder.iconView.setVisibility(View.GONE);
            if (!MarketAppHelper.hasBiometricEnroll()) {
                holder.guideIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.guideIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dragHandle.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    /**
     * Used when the dropped row has lost its slot; with no end position, only the last row is
     * refreshed.
     */
    public void clearDragState() {
        endDragAt(RecyclerView.NO_POSITION);
    }

    /**
     * Refreshes dividers over the span between the start and end of a drag, then the last row if
     * it lies beyond that span. Example with 5 rows dragged from 1 to 3: positions 1 to 3 get
     * PAYLOAD, and position 4, past the span, is refreshed too. If either end is unknown, only
     * liftedPosition (when valid) and the last row are refreshed. The start position is cleared in
     * every case.
     */
    public void endDragAt(int liftedPosition) {
        int lastPosition = getItemCount() - 1;
        if (selectedPosition != RecyclerView.NO_POSITION
                && liftedPosition != RecyclerView.NO_POSITION
                && getItemCount() > 0) {
            int start = Math.min(selectedPosition, liftedPosition);
            int end = Math.max(selectedPosition, liftedPosition);
            notifyItemRangeChanged(start, end - start + 1, PAYLOAD);
            if (lastPosition > end) {
                notifyItemChangedIfValid(lastPosition);
            }
        } else {
            notifyItemChangedIfValid(liftedPosition);
            notifyItemChangedIfValid(lastPosition);
        }
        selectedPosition = RecyclerView.NO_POSITION;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Collections.swap exchanges the two entries while notifyItemMoved reports a shift; the two
     * agree only when the positions are neighbours.
     */
    public void moveItem(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
