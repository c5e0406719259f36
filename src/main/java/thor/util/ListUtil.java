/*
 * Treats a null list and a list with no elements alike as empty.
 */
package thor.util;

import java.util.List;

public class ListUtil {

    public static <E> boolean isEmpty(List<E> list) {
        return list == null || list.isEmpty();
    }
}
