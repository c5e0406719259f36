/*
 * Wraps a map and reads its "ac" entry as an int through BaseWrapper.getInt, turning a missing key
 * or an unparsable value into -1.
 */
package app.fieldreader;

import com.cdo.oaps.exception.NotContainsKeyException;

import app.wrapper.BaseWrapper;

import java.util.Map;

public class AcFieldReader extends BaseWrapper {

    public final String key = "ac";

    public AcFieldReader(Map<String, Object> data) {
        super(data);
    }

    public static AcFieldReader create(Map<String, Object> data) {
        return new AcFieldReader(data);
    }

    /**
     * A missing key and a malformed value both yield -1, so callers cannot tell them apart.
     */
    public int getAc() {
        try {
            return getInt(key);
        } catch (NotContainsKeyException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
