/*
 * Declares the view fields shared by bindings of the four-row action layout, plus the bindable
 * card those views act on. A subclass passes the located views to the constructor, which stores
 * each one in a final field. The subclass also implements setData to store the card and trigger a
 * rebind.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.button.COUIButton;
import com.oplus.appdetail.model.finish.view.DynamicIconImageView;

import card.AppListCard;

public abstract class FinishBaseBinding extends ViewDataBinding {

    /**
     * Each row has a button, an icon and a title view, in primary, secondary, tertiary, quaternary
     * order. The shown subclass reports these rows to the card as indices 0 to 3.
     */
    @NonNull
    public final COUIButton primaryButton;
    @NonNull
    public final DynamicIconImageView primaryIcon;
    @NonNull
    public final TextView primaryTitle;
    @NonNull
    public final COUIButton secondaryButton;
    @NonNull
    public final DynamicIconImageView secondaryIcon;
    @NonNull
    public final TextView secondaryTitle;
    @NonNull
    public final COUIButton tertiaryButton;
    @NonNull
    public final DynamicIconImageView tertiaryIcon;
    @NonNull
    public final TextView tertiaryTitle;
    @NonNull
    public final COUIButton quaternaryButton;
    @NonNull
    public final DynamicIconImageView quaternaryIcon;
    @NonNull
    public final TextView quaternaryTitle;
    /**
     * Four extra text views with no row field of their own; the shown subclass fills them from
     * slots 10, 12, 14 and 16.
     */
    @NonNull
    public final TextView text1;
    @NonNull
    public final TextView text2;
    @NonNull
    public final TextView text3;
    @NonNull
    public final TextView text4;
    @Bindable
    protected AppListCard data;
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Every argument is stored as given; localFieldCount goes to the library base class, and the
     * shown subclass passes 0.
     */
    protected FinishBaseBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout rootLayout, COUIButton primaryButton,
            DynamicIconImageView primaryIcon, TextView primaryTitle,
            COUIButton secondaryButton, DynamicIconImageView secondaryIcon,
            TextView secondaryTitle, COUIButton tertiaryButton,
            DynamicIconImageView tertiaryIcon, TextView tertiaryTitle,
            COUIButton quaternaryButton, DynamicIconImageView quaternaryIcon,
            TextView quaternaryTitle, TextView text1, TextView text2,
            TextView text3, TextView text4) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.primaryButton = primaryButton;
        this.primaryIcon = primaryIcon;
        this.primaryTitle = primaryTitle;
        this.secondaryButton = secondaryButton;
        this.secondaryIcon = secondaryIcon;
        this.secondaryTitle = secondaryTitle;
        this.tertiaryButton = tertiaryButton;
        this.tertiaryIcon = tertiaryIcon;
        this.tertiaryTitle = tertiaryTitle;
        this.quaternaryButton = quaternaryButton;
        this.quaternaryIcon = quaternaryIcon;
        this.quaternaryTitle = quaternaryTitle;
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }

    /**
     * The shown implementation stores the card, sets a dirty bit, notifies property id 1 and
     * requests a rebind; null is accepted.
     */
    public abstract void setData(@Nullable AppListCard appListCard);
}
