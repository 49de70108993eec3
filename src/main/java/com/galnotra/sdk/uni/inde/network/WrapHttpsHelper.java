package com.galnotra.sdk.uni.inde.network;

import android.util.Log;

import com.galnotra.sdk.uni.inde.common.CDkeyDialogResultListener;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Talks to the redemption server, whose address the host sets with setCDKeyUrl. Each request runs
 * on a thread of its own, and so does its callback.
 */
public class WrapHttpsHelper {
    /**
     * Error code of a request that got no JSON answer; the dialog shows its generic message for it.
     */
    public static final int ERROR_REQUEST_FAILED = -1;
    private static final String TAG = "WrapHttpsHelper";
    private static WrapHttpsHelper mInstance = null;
    private String mCDKeyUrl = null;

    public static synchronized WrapHttpsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new WrapHttpsHelper();
        }
        return mInstance;
    }

    public void setCDKeyUrl(String pCDKeyUrl) {
        mCDKeyUrl = pCDKeyUrl;
    }

    /**
     * Posts the form field code=pCode and reads the answer
     * {"result": bool, "discount": bool, "error_code": int, "item_id": string}.
     */
    public void postCDKeyCodeRequest(final String pCode, final CDkeyDialogResultListener pListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                boolean discount = false;
                int errorCode = ERROR_REQUEST_FAILED;
                String itemId = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mCDKeyUrl).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream output = connection.getOutputStream();
                    output.write(("code=" + URLEncoder.encode(pCode, "UTF-8")).getBytes("UTF-8"));
                    output.close();
                    InputStream input = connection.getInputStream();
                    JSONObject answer = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
                    input.close();
                    result = answer.getBoolean("result");
                    discount = answer.optBoolean("discount");
                    errorCode = answer.optInt("error_code");
                    itemId = answer.optString("item_id", null);
                } catch (Exception e) {
                    Log.i(TAG, "cdkey request failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                pListener.itemIdCheckCallBack(result, discount, errorCode, itemId);
            }
        }).start();
    }
}
