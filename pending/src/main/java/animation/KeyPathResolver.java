/*
 * Contract for elements that extend a partial key path at a given depth, adding matches to the
 * caller's list, and that accept typed property value callbacks.
 */
package animation;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.util.List;

import value.PropertyValueCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface KeyPathResolver {
    void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPathKey);

    <T> void addValueCallback(T property, @Nullable PropertyValueCallback<T> callback);
}
