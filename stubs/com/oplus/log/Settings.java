// Stand-in for the maker's log SDK (com.oplus.log, not available): providers the logger asks for
// device IDs.
package com.oplus.log;

public class Settings {

    public interface IImeiProvider {
        String getImei();
    }

    public interface IOpenIdProvider {
        String getGuid();

        String getOuid();

        String getDuid();
    }
}
