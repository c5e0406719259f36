/*
 * Declares the single call a transfer uses to fetch data for one block request through a given
 * invoker, with two transport kinds.
 */
package com.nearme.thor.core.connection;

import blockcall.BlockInvoker;
import app.download5.ConnectionResponse;
import com.nearme.thor.core.block.BlockRequest;

import java.io.IOException;

public interface DataConnection {

    /**
     * 传输类型
     */
    enum TYPE {
        HTTP, // http 实现
        P2P
    }

    /**
     * 执行
     */
    ConnectionResponse execute(BlockInvoker invoker, BlockRequest request) throws IOException;
}
