package com.galnotra.sdk.uni.inde.common;

/**
 * Answer of the redemption server for a CD key; errorCode is read only when pResult is false.
 */
public interface CDkeyDialogResultListener {
    void itemIdCheckCallBack(boolean pResult, boolean pDiscount, int errorCode, String pCDkeyItemId);
}
