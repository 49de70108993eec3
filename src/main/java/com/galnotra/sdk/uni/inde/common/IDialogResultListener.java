package com.galnotra.sdk.uni.inde.common;

/**
 * Receives the value a dialog produces, e.g. the item id of a redeemed CD key.
 */
public interface IDialogResultListener<T> {
    void onDataResult(T result);
}
