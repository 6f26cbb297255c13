/*
 * Adapts OperationCallback to a single onCompleted hook. Success passes null and discards the
 * value, while failure passes the error.
 */
package com.draterio.bare.sdk.model;

import com.draterio.bare.sdk.operation.OperationCallback;
import com.draterio.bare.sdk.operation.OperationError;

public abstract class ErrorCallback<T> implements OperationCallback<T>
{
    @Override
    public void onSuccess(T value)
    {
        onCompleted(null);
    }

    @Override
    public void onFailure(OperationError error)
    {
        onCompleted(error);
    }

    public abstract void onCompleted(OperationError error);
}
