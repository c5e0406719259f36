// Stand-in for the maker's log SDK (com.oplus.log, not available): the logging calls.
package com.oplus.log;

public interface ISimpleLog {
    void v(String tag, String msg);

    void v(String tag, String msg, boolean withConsole);

    void d(String tag, String msg);

    void d(String tag, String msg, boolean withConsole);

    void i(String tag, String msg);

    void i(String tag, String msg, boolean withConsole);

    void w(String tag, String msg);

    void w(String tag, String msg, boolean withConsole);

    void e(String tag, String msg);

    void e(String tag, String msg, boolean withConsole);
}
