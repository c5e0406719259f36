/*
 * Empty generic interface with no methods; implementing it adds only a type parameter.
 */
package com.nearme.thor.core.file;

public interface TypedMarker<T> {
}
