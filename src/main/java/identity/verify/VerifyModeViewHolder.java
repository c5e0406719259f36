/*
 * Holds the views of one verification-mode row, plus two animations: one raises the row while it
 * is dragged and the other settles it when released. Both animator sets are built once in the
 * constructor on the row's own view and are reused for every drag. ItemDragCallback calls
 * playLiftAnimation when a drag starts and playDropAnimation when it ends, and each call first
 * ends the other set.
 */
package identity.verify;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;

public class VerifyModeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Same view as itemView; the adapter attaches its touch listener here.
     */
    public View rootView;
    public ImageView iconView;
    public ImageView dragHandle;
    public ImageView guideIcon;

    public TextView titleView;
    public View divider;

    /**
     * Both are set in the constructor and started again on every drag rather than rebuilt.
     */
    private AnimatorSet liftAnimator, dropAnimator;

    public VerifyModeViewHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.iconView = itemView.findViewById(R.id.verify_mode_icon);
        this.titleView = itemView.findViewById(R.id.verify_mode_title);
        this.guideIcon = itemView.findViewById(R.id.verify_guide_icon);
        this.dragHandle = itemView.findViewById(R.id.icon_drag_handle);
        this.divider = itemView.findViewById(R.id.divider);

        initAnimators();
    }

    private void initAnimators() {
        createLiftAnimator();
        createDropAnimator();
    }

    /**
     * Reverses the lift over 400 ms; here the set-level duration and interpolator apply to all
     * three children, whereas the lift sets them on each animator.
     */
    private void createDropAnimator() {
        dropAnimator = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", 1.1f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(itemView, "scaleY", 1.1f, 1.0f);
        ObjectAnimator elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", 16f, 0f);
        dropAnimator.setDuration(400);
        dropAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));

        dropAnimator.play(scaleXAnimator)
                .with(scaleYAnimator)
                .with(elevationAnimator);
    }

    private void createLiftAnimator() {
        liftAnimator = new AnimatorSet();
        // Raises elevation from 0 to 16 and scales the row to 110 percent, all over 300 ms.
        ObjectAnimator elevationAnimator = ObjectAnimator.ofFloat(itemView, "elevation", 0f, 16f);
        elevationAnimator.setDuration(300);
        elevationAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 1.1f);
        scaleXAnimator.setDuration(300);
        scaleXAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, 1.1f);
        scaleYAnimator.setDuration(300);
        scaleYAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.15f, 0f, 0f, 1f));

        liftAnimator.play(scaleXAnimator)
                .with(scaleYAnimator)
                .with(elevationAnimator);
    }

    public void playDropAnimation() {
        // Ending a running lift jumps it to scale 1.1 and elevation 16, the values the drop starts
        // from, so a quick release does not make the row jump.
        if (liftAnimator != null && liftAnimator.isRunning()) {
            liftAnimator.end();
        }
        dropAnimator.start();
    }

    public void playLiftAnimation() {
        // Likewise, a running drop is ended at scale 1 and elevation 0, which match the lift's
        // start values.
        if (dropAnimator != null && dropAnimator.isRunning()) {
            dropAnimator.end();
        }
        liftAnimator.start();
    }
}
