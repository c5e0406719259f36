/*
 * Wraps a map and writes an int under the "tab" key through BaseWrapper.set.
 */
package app.fieldreader;

import app.wrapper.BaseWrapper;

import java.util.Map;

public class TabFieldReader extends BaseWrapper {

    public final String key = "tab";

    public TabFieldReader(Map<String, Object> data) {
        super(data);
    }

    public static TabFieldReader create(Map<String, Object> data) {
        return new TabFieldReader(data);
    }

    /**
     * Writes id under "tab", then casts the result of set back to TabFieldReader.
     */
    public TabFieldReader getTab(int id) {
        return (TabFieldReader) set(key, id);
    }

}
