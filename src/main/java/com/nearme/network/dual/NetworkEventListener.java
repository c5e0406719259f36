/*
 * Callback contract for network availability and loss, tagged by integer type.
 */
package com.nearme.network.dual;

import android.net.Network;

public interface NetworkEventListener {

    public void onAvailable2(Network network, int netType);

    public void onLost2(Network network, int netType);

    public int getType();

}
