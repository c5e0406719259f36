/*
 * Builds a numbered list of human-readable permission entries from raw permission names.
 * buildPermissionList asks PackageManager for each name's label and description. It wraps each
 * resolvable pair in an instance whose fields are set through the setters.
 */
package permission.info;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;

public class AppPermissionWrapper {
    private String group;
    private String desc;
    private int index;

    /**
     * Instances come only from buildPermissionList.
     */
    private AppPermissionWrapper() {
    }

    public String getDescription() {
        return desc;
    }

    public String getGroup() {
        return group;
    }

    public int getIndex() {
        return index;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "AppPermissionWrapper{group='" + group + '\'' + ", desc='" + desc + '\'' + ", index=" + index + '}';
    }

    /**
     * Returns null for a null or empty array. Names that PackageManager cannot resolve are
     * skipped, as are names with no label or description. The index increases only for entries
     * that are kept, so the result is numbered 1 to n without gaps.
     */
    public static ArrayList<AppPermissionWrapper> buildPermissionList(Context context, String[] permissions) {
        if (permissions == null || permissions.length < 1) {
            return null;
        }

        ArrayList<AppPermissionWrapper> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        int index = 1;
        for (String p : permissions) {
            try {
                PermissionInfo permissionInfo = pm.getPermissionInfo(p, 0);
                CharSequence group = permissionInfo.loadLabel(pm);
                CharSequence desc = permissionInfo.loadDescription(pm);
                if ((group != null) && (desc != null)) {
                    AppPermissionWrapper permissionWrapper = new AppPermissionWrapper();
                    permissionWrapper.setGroup(group.toString());
                    permissionWrapper.setDescription(desc.toString());
                    permissionWrapper.setIndex(index);
                    index++;
                    list.add(permissionWrapper);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
