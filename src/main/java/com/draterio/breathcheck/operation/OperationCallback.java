/*
 * Receives either a decoded result or an OperationError for one operation.
 */
package com.draterio.breathcheck.operation;

public interface OperationCallback<T> {

    void onSuccess(T data);

    void onFailure(OperationError error);
}
