// Stand-in for the maker's UI library list view (COUIRecyclerView, placed by the library in the
// androidx.recyclerview.widget package): a plain AndroidX RecyclerView.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

public class COUIRecyclerView extends RecyclerView {
    public COUIRecyclerView(Context context) {
        super(context);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
