package com.galnotra.sdk.uni.inde.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Prepares a toast of a string resource with initToastUtil and shows it with show.
 */
public class ToastUtil {
    private static ToastUtil mInstance = null;
    private Toast mToast = null;

    public static synchronized ToastUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ToastUtil();
        }
        return mInstance;
    }

    public void initToastUtil(Context pContext, int pResId) {
        mToast = Toast.makeText(pContext, pResId, Toast.LENGTH_SHORT);
    }

    public void show() {
        mToast.show();
    }
}
