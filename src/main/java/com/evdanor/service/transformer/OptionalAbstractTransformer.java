/*
 * Two-way conversion between D and E where either direction may return an empty Optional.
 */
package com.evdanor.service.transformer;

import java.util.Optional;

public interface OptionalAbstractTransformer<D, E> {
    Optional<E> transform(D toTransform);
    Optional<D> reverseTransform(E toTransform);
}
