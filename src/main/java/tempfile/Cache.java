/*
 * Defines a key-indexed store of Entry records, where contains tests whether a key is registered
 * and isValid is a separate check on that entry.
 */
package tempfile;

public interface Cache {
    boolean hasEntries();

    boolean contains(String key);

    boolean isValid(String key);

    void put(Entry entry);

    void remove(String key);

    class Entry {
        public boolean temp;
        public String key;
        public String url;
        /**
         * 存储文件路径，判断文件是否存在。
         */
        public String path;

        @Override
        public String toString() {
            return new StringBuilder(key).append("#").append(temp).append("#").append(key).append("#").append(url).append(path).toString();
        }
    }
}
