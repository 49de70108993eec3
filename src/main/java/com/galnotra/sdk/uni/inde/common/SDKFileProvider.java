package com.galnotra.sdk.uni.inde.common;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The library's FileProvider; the manifest declares it under the host's id plus ".sdkfileprovider".
 */
public class SDKFileProvider extends FileProvider {

    public static Uri getUriForFile(Context pContext, String pPath) {
        return getUriForFile(pContext, pContext.getPackageName() + ".sdkfileprovider", new File(pPath));
    }
}
