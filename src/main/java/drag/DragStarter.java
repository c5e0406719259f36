/*
 * Declares one call a row can use to ask for itself to be dragged.
 */
package drag;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the list's touch helper to start dragging a row (the verify-mode list hands rows to its
 * ItemTouchHelper through this).
 */
public interface DragStarter {
    void startDrag(RecyclerView.ViewHolder viewHolder);
}
