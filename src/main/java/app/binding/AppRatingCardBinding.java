/*
 * Holds the rating card's views, found by id once, and sends taps on the card and on its button to
 * whichever card was last given to setData. Both listeners are attached in the constructor and
 * call back into _internalCallbackOnClick with their source number.
 */
package app.binding;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.oplus.appdetail.R;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import app.listener.ViewClickListener;
import card.AppRatingCard;

/**
 * Binding of R.layout.app_rating_card (card.AppRatingCard): the app's icon, name, description,
 * size, grade and rating stars; a tap on the card opens the app (source 1), the button gets it
 * (source 2), both through the card set with setData.
 */
public class AppRatingCardBinding extends ViewDataBinding implements ViewClickListener.ViewClickCallback {
    @NonNull
    public final DynamicIconImageView iconView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView descView;
    @NonNull
    public final TextView sizeView;
    @NonNull
    public final TextView gradeView;
    @NonNull
    public final RatingBar ratingBar;
    @NonNull
    public final View actionButton;

    /**
     * Null until setData is called; taps arriving before then are dropped.
     */
    @Nullable
    private AppRatingCard data;

    public AppRatingCardBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.iconView = root.findViewById(R.id.rating_card_icon);
        this.titleView = root.findViewById(R.id.rating_card_title);
        this.descView = root.findViewById(R.id.rating_card_desc);
        this.sizeView = root.findViewById(R.id.rating_card_size);
        this.gradeView = root.findViewById(R.id.rating_card_grade);
        this.ratingBar = root.findViewById(R.id.rating_card_stars);
        this.actionButton = root.findViewById(R.id.rating_card_button);
        // Clears the layout tag the mapper matched before setRootTag records this binding.
        root.setTag(null);
        setRootTag(root);
        // Source numbers 1 and 2 are what _internalCallbackOnClick tells apart.
        root.setOnClickListener(new ViewClickListener(this, 1));
        actionButton.setOnClickListener(new ViewClickListener(this, 2));
    }

    public void setData(@Nullable AppRatingCard data) {
        this.data = data;
    }

    @Override
    public void _internalCallbackOnClick(int sourceId, View view) {
        // Read once into a local so the null check and the call see the same card even if setData
        // runs in between.
        AppRatingCard card = data;
        if (card != null) {
            // A tap on the button (source 2) passes true; a tap on the card itself (source 1)
            // passes false.
            card.onItemClick(view, sourceId == 2);
        }
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        // No variables are bound, so there is never anything pending.
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }
}
