/*
 * Declares two-way conversion: transform turns D into E, reverseTransform turns E back into D.
 */
package com.evdanor.service.transformer;

public abstract class AbstractTransformer<D, E> {

    public abstract E transform(D toTransform);
    public abstract D reverseTransform(E toTransform);

}
