/*
 * Picks a concrete connection from the transport type in the constructor and forwards each execute
 * call to it unchanged.
 */
package com.nearme.thor.core.connection;

import blockcall.BlockInvoker;
import app.download5.ConnectionResponse;
import com.nearme.thor.core.block.BlockRequest;
import connection.StackDataConnection;

import java.io.IOException;

public class DefaultDataConnection implements DataConnection {

    DataConnection delegate;

    /**
     * Both enum constants reach the same branch, so delegate is set for every non-null type; a
     * null type makes the switch throw NullPointerException.
     */
    public DefaultDataConnection(DataConnection.TYPE type) {
        // 所有传输类型目前都使用同一实现
        switch (type) {
            case HTTP:
            case P2P:
                delegate = new StackDataConnection();
                break;
        }
    }

    @Override
    public ConnectionResponse execute(BlockInvoker invoker, BlockRequest request) throws IOException {
        return delegate.execute(invoker, request);
    }
}
