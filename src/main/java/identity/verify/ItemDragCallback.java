/*
 * Drives vertical drag-to-reorder for the rows of VerifyModeAdapter through RecyclerView's
 * ItemTouchHelper. Drags never begin on long press; the adapter's row touch listener starts them.
 * From there, onSelectedChanged lifts the row and records its start position in the adapter,
 * chooseDropTarget picks which neighbour to swap with, and onMove swaps the data. When the gesture
 * goes idle, the row is dropped and the adapter refreshes dividers over the span the row
 * travelled.
 */
package identity.verify;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemDragCallback extends ItemTouchHelper.Callback {
    /**
     * Receives the start position, each swap and the end of every drag; set once by the
     * constructor.
     */
    private VerifyModeAdapter adapter;
    /**
     * Row currently or most recently lifted, kept between the lifting and idle callbacks so the
     * idle call knows which row to drop and where it ended up.
     */
    private VerifyModeViewHolder selectedHolder;

    public ItemDragCallback(VerifyModeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False so a long press does nothing; the adapter's touch listener starts the drag on the
        // first touch-down instead.
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state lifts the row; holders of other classes are ignored and leave
        // selectedHolder as it was.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE){
            if (viewHolder instanceof VerifyModeViewHolder){
                selectedHolder = (VerifyModeViewHolder) viewHolder;
                selectedHolder.playLiftAnimation();

                int curPosition = selectedHolder.getAdapterPosition();
                // The start position is stored only while the holder still has an adapter slot, so
                // that endDragAt later has both ends of the moved span.
                if (curPosition != RecyclerView.NO_POSITION){
                    adapter.setSelectedPosition(curPosition);
                }
            }
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE){
            if (selectedHolder != null){
                selectedHolder.playDropAnimation();

                // At idle this position is where the last swap left the row, the far end of the
                // span; if the holder has lost its slot, only the last row is refreshed.
                int curPosition = selectedHolder.getAdapterPosition();
                if (curPosition != RecyclerView.NO_POSITION){
                    adapter.endDragAt(curPosition);
                } else{
                    adapter.clearDragState();
                }
            }
        }
    }

    // Picks the farthest target the dragged item has passed; vertical moves compare against target centers.
    @Override
    public RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder selected, List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        // Edges of the dragged view at its current offset position; dx and dy compare that
        // position with its laid-out place to tell the direction of travel.
        int right = curX + selected.itemView.getWidth();
        int bottom = curY + selected.itemView.getHeight();
        RecyclerView.ViewHolder winner = null;
        // Starting at -1 lets the first target with any positive score win; if no target
        // qualifies, null is returned and the helper makes no move.
        int winnerScore = -1;
        int dx = curX - selected.itemView.getLeft();
        int dy = curY - selected.itemView.getTop();
        int targetsSize = dropTargets.size();
        for (int i = 0; i < targetsSize; i++) {
            RecyclerView.ViewHolder target = dropTargets.get(i);
            // Horizontal cases compare edges rather than centers; with only UP and DOWN allowed,
            // ItemTouchHelper keeps the horizontal offset at zero, so these branches do not fire.
            if (dx > 0) {
                int diff = target.itemView.getRight() - right;
                if (diff < 0 && target.itemView.getRight() > selected.itemView.getRight()) {
                    int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            if (dx < 0) {
                int diff = target.itemView.getLeft() - curX;
                if (diff > 0 && target.itemView.getLeft() < selected.itemView.getLeft()) {
                    int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            // Moving up, a target qualifies once the dragged top curY rises above the target's
            // center, which must itself lie above the row's laid-out top; the score is how far
            // past that center the top has gone. Example: a row laid out at top 300 is dragged to
            // curY 130, and the targets are 100 tall at tops 200 and 100; their centers 250 and
            // 150 give scores 120 and 20, so the row directly above wins.
            if (dy < 0) {
                int diff = (target.itemView.getTop() + target.itemView.getHeight() / 2) - curY;
                if (diff > 0 && (target.itemView.getTop() + target.itemView.getHeight() / 2) < selected.itemView.getTop()) {
                    int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
            // Moving down mirrors this: the dragged bottom edge must pass below the target's
            // center, and that center must lie below the row's laid-out bottom.
            if (dy > 0) {
                int diff = (target.itemView.getBottom() - target.itemView.getHeight() / 2) - bottom;
                if (diff < 0 && (target.itemView.getBottom() - target.itemView.getHeight() / 2) > selected.itemView.getBottom()) {
                    int score = Math.abs(diff);
                    if (score > winnerScore) {
                        winnerScore = score;
                        winner = target;
                    }
                }
            }
        }
        return winner;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The first argument gives the drag directions and the second the swipe directions; both
        // are up and down only.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        // Returning false refuses a swap across view types; the shown adapter keeps the default
        // view type, so every pair passes.
        if (source.getItemViewType() != target.getItemViewType()){
            return false;
        }
        // The data and layout are swapped before returning true, which tells ItemTouchHelper the
        // move happened so it continues the drag from the new slot.
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
