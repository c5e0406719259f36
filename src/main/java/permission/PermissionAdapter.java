/*
 * Builds every row once in the constructor from the activity's intent, then serves those rows to
 * RecyclerView. addGroup appends a title row and one row per permission to two parallel lists,
 * types and texts. The two lists must stay the same length, because getItemViewType reads one and
 * getItemCount the other. label turns each permission into display text through the
 * PackageManager. Both row kinds bind the same way; only the layout differs.
 */
package permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oplus.appdetail.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission page's list: the permissions the launching intent carries, in three groups
 * (sensitive, normal, all requested by the app — extras sensitive_permission_data,
 * normal_permission_data, local_permission_data, each a String[]), each group under its header.
 * A permission is shown by its system label, and by its name when the system does not know it.
 * Empty groups are left out.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ItemHolder> {
    public static final String KEY_SENSITIVE = "sensitive_permission_data";
    public static final String KEY_NORMAL = "normal_permission_data";
    public static final String KEY_LOCAL = "local_permission_data";

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;

    /** rows in order: a group title (type 0) or a permission (type 1) */
    private final List<int[]> types = new ArrayList<>();
    private final List<CharSequence> texts = new ArrayList<>();

    public PermissionAdapter(Activity activity) {
        Intent intent = activity.getIntent();
        PackageManager pm = activity.getPackageManager();
        // The groups are added in this fixed order. Example: 2 sensitive, no normal and 3 local
        // permissions give 7 rows: a title, 2 items, a title, 3 items.
        addGroup(activity.getString(R.string.permission_group_sensitive), intent.getStringArrayExtra(KEY_SENSITIVE), pm);
        addGroup(activity.getString(R.string.permission_group_normal), intent.getStringArrayExtra(KEY_NORMAL), pm);
        addGroup(activity.getString(R.string.permission_group_local), intent.getStringArrayExtra(KEY_LOCAL), pm);
    }

    private void addGroup(String title, String[] permissions, PackageManager pm) {
        // A missing extra, for which getStringArrayExtra gives null, or an empty array adds no
        // rows, not even the title.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Each row type is a one-element array whose index 0 holds TYPE_GROUP or TYPE_ITEM.
        types.add(new int[]{TYPE_GROUP});
        texts.add(title);
        for (String permission : permissions) {
            types.add(new int[]{TYPE_ITEM});
            texts.add(label(permission, pm));
        }
    }

    private static CharSequence label(String permission, PackageManager pm) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            CharSequence label = info.loadLabel(pm);
            // The system label is used only when it is non-empty and differs from the permission
            // name itself.
            if (label != null && label.length() > 0 && !permission.contentEquals(label)) {
                return label;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
        }
        // An unknown permission, or any runtime failure in the lookup, falls back to the raw name.
        return permission;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position)[0];
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts need a TextView with id permission_text, because ItemHolder looks it up for
        // either type.
        int layout = viewType == TYPE_GROUP ? R.layout.item_permission_group : R.layout.item_permission;
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Titles and permissions bind the same way; the view type only picks the layout.
        holder.text.setText(texts.get(position));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.permission_text);
        }
    }
}
