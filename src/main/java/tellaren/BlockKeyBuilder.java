/*
 * Builds a block's key from its log tag, this builder's name, and a trailing '#'.
 */
package tellaren;

import com.nearme.thor.core.block.BlockCall;

/**
 * Key builder
 */
public abstract class BlockKeyBuilder implements Named {

    public String buildKey(BlockCall block) {
        return block.getLogTag() + name() + "#";
    }
}
