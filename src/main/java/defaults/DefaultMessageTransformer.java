/*
 * Returns each error message unchanged, so a null message comes back null.
 */
package defaults;

import com.nearme.thor.core.api.exception.MessageTransformer;

/**
 * Error-message transformer of a request that set none: the message stays as it is.
 */
public class DefaultMessageTransformer implements MessageTransformer {
    @Override
    public String transform(String message) {
        return message;
    }
}
