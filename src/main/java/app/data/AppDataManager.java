/*
 * Gives process-wide access to delete and package queries by forwarding them to a single
 * AppDataDBStorage. The holder class creates that instance on the first getInstance call.
 */
package app.data;

import androidx.annotation.NonNull;

import java.util.Map;

public class AppDataManager {

    private AppDataDBStorage storage = new AppDataDBStorage();

    public static AppDataManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public AppData delete(@NonNull String key) {
        return storage.delete2(key);
    }

    public Map<String, AppData> queryByPkgs(@NonNull String... keys) {
        return storage.queryByPkgs(keys);
    }
    private static class SingletonHolder {
        private static AppDataManager INSTANCE = new AppDataManager();
    }
    private AppDataManager() {
    }
}
