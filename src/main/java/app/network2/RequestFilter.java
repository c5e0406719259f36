/*
 * accept returns true for each request the implementation wants to handle.
 */
package app.network2;

import com.nearme.network.internal.Request;

/**
 * 事件过滤条件
 */
public interface RequestFilter {

    boolean accept(Request request);

}
