/*
 * Single-method source of a NetChannelType for whoever holds an implementation.
 */
package app.download5;

import com.nearme.thor.core.api.connection.NetChannelType;

public interface NetChannelProvider {

    NetChannelType getNetChannelType();

}
