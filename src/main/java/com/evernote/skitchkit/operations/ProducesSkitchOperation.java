/*
 * Lets a drawing view hand itself to a producer for dispatch.
 */
package com.evernote.skitchkit.operations;

public interface ProducesSkitchOperation {
    void acceptProducerVisitor(SkitchOperationProducer p);
}
