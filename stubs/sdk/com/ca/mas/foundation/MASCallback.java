/*
 * Stand-in for the CA MAS SDK's result callback.
 */
package com.ca.mas.foundation;

public abstract class MASCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e);
}
