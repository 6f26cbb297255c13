/*
 * Generic listener that receives either one success value of type T or an OperationError.
 */
package com.draterio.bare.sdk.operation;

public interface OperationCallback<T> {
    void onSuccess(T value);

    void onFailure(OperationError error);
}
