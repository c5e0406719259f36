/*
 * Holds one integer index, set in the constructor and then only read.
 */
package permission.info;

public class PermissionIndex {
    private int index;

    public PermissionIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
