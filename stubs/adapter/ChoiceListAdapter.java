// Stand-in for the maker's UI library choice-list adapter (COUI ChoiceListAdapter): the rows of a
// dialog's option list, each row's text drawn in the style given for it.
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

public class ChoiceListAdapter extends ArrayAdapter<CharSequence> {
    private final int[] itemStyles;

    public ChoiceListAdapter(Context context, CharSequence[] items, int[] itemStyles) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.itemStyles = itemStyles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (itemStyles != null && position < itemStyles.length && view instanceof TextView) {
            TextViewCompat.setTextAppearance((TextView) view, itemStyles[position]);
        }
        return view;
    }
}
