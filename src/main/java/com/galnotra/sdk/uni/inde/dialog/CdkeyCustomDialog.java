/*
 * A dialog for redeeming a gift code. onStart finds the code field and the error label in the
 * dialog. It also makes a long press paste all clipboard items into the field, and strips carriage
 * returns and line feeds whenever the text changes. On confirm, a non-empty code is posted through
 * WrapHttpsHelper. On success, a discount result only shows a toast; any other success passes the
 * item id to the result listener and dismisses the dialog. Either kind of success then shows a
 * success toast. On failure, the server error code is mapped to a message string and confirm
 * becomes clickable again. An empty code shows the error label and sends no request.
 */
package com.galnotra.sdk.uni.inde.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.uni.inde.R;
import com.galnotra.sdk.uni.inde.common.CDkeyDialogResultListener;
import com.galnotra.sdk.uni.inde.common.CommonDialogFragment;
import com.galnotra.sdk.uni.inde.common.IDialogResultListener;
import com.galnotra.sdk.uni.inde.common.ToastUtil;
import com.galnotra.sdk.uni.inde.network.WrapHttpsHelper;

public class CdkeyCustomDialog extends CommonDialogFragment{
    private TextView mCodeTextView = null;
    private String TAG="cdkeyCustomdialog";
    /**
     * Holds the latest dialog from newInstance.
     */
    private static CdkeyCustomDialog mInstance = null;
    private  TextView mErrorMsg;
    /**
     * Stays null when newInstance gets a null listener; the success path checks for that before
     * calling it.
     */
    private IDialogResultListener<String> mIDialogResultListener =null;

    /**
     * Each call replaces the static mInstance. mOnCallDialog is assigned from this static method,
     * so it is shared by every instance and the newest call's value wins.
     */
    public static CdkeyCustomDialog newInstance(OnCallDialog call,IDialogResultListener<String> pIDialogResultListener, boolean bCancelAble, OnDialogCancelListener pcancelListener){
        mInstance = new CdkeyCustomDialog();
        mInstance.setCancelable(bCancelAble);
        mOnCallDialog = call;
        mInstance.mCancelListener = pcancelListener;
        if (pIDialogResultListener !=null) {
            mInstance.mIDialogResultListener = pIDialogResultListener;
        }
        return mInstance;
    }
    @Override
    public void onStart() {
        super.onStart();
        // The view lookups and listeners are only set up when a dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null){
            setRetainInstance(false);
            mCodeTextView = dialog.findViewById(R.id.et_userCode);
            mErrorMsg = dialog.findViewById(R.id.tv_errorMsg);
            mCodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEditTextClick();
                }
            });
            mCodeTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true marks the long press as handled, both when the clipboard is
                    // empty and after pasting.
                    ClipboardManager clipboard=(ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard == null || !clipboard.hasPrimaryClip()) {
                        return true;
                    }
                    ClipData  clipData =clipboard.getPrimaryClip();
                    String resultString = "";
                    // Joins every clip item in order with no separator, and coerceToText turns
                    // non-text items into text. For example, items "AB" and "12" give "AB12". The
                    // paste replaces the field's content rather than inserting into it.
                    for(int i =0,count=clipData.getItemCount();i<count;i++){
                        resultString+=clipData.getItemAt(i).coerceToText(getActivity());
                    }
                    mCodeTextView.setText(resultString);
                    return true;
                }
            });
            mCodeTextView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    // setText here fires afterTextChanged again. That second pass finds no line
                    // breaks and stops, so "AB\r\n12" settles as "AB12" after one extra call.
                    if((str.indexOf("\r")>=0||str.indexOf("\n")>=0)){
                        mCodeTextView.setText(str.replace("\r","").replace("\n",""));
                    }
                }
            });

        }

    }

    private void onEditTextClick(){

    }
    @Override
    public void onBtnConfirmClick() {
        super.onBtnConfirmClick();
        // mCodeTextView is only set in onStart, so this relies on the dialog having started.
        String cdkeyCode= mCodeTextView.getText().toString();
        // Only an empty string is kept from the network; the code isn't trimmed, so a lone space
        // is still sent.
        if(!cdkeyCode.equals("")){
            WrapHttpsHelper.getInstance().postCDKeyCodeRequest(cdkeyCode, new CDkeyDialogResultListener() {
                @Override
                public void itemIdCheckCallBack(boolean pResult,boolean pDiscount, int errorCode,String pCDkeyItemId) {
                    // The UI work below is posted with runOnUiThread, and each post first checks
                    // getActivity, since the fragment may be detached by the time the callback
                    // runs.
                    if(pResult){
                        // check result true
                        if (pDiscount){
                            Log.i(TAG,"==== discount is here");
                            if(getActivity()!=null){
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getInstance().initToastUtil(getActivity(),R.string.lilith_uni_inde_sdk_input_cdkey_discount);
                                        ToastUtil.getInstance().show();
                                    }
                                });
                            }

                        }else {
                            // default: hand the result to the listener
                            if (mIDialogResultListener != null) {
                                mIDialogResultListener.onDataResult(pCDkeyItemId);
                            }
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }

                        }
                        // check success toast message
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().initToastUtil(getActivity(),R.string.lilith_uni_inde_sdk_cdkey_success);
                                    ToastUtil.getInstance().show();
                                }
                            });
                        }

                    }else {
                        //这里处理cdkey的错误;
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                        // The generic message, kept for any error code not listed in the switch.
                        int errorMsg= R.string.lilith_uni_inde_sdk_input_cdkey_code_error;
                        // For example, 152 selects the has_use message, 154 and 156 share the
                        // channel message, and 200 falls through to default and keeps the generic
                        // one.
                        switch (errorCode){
                            case 101://未找到礼包
                                errorMsg=R.string.lilith_uni_inde_sdk_input_cdkey_code_error_not_found;
                                break;
                            case 152://已使用
                                errorMsg=R.string.lilith_uni_inde_sdk_input_cdkey_code_error_has_use;
                                break;
                            case 153://过期
                                errorMsg=R.string.lilith_uni_inde_sdk_input_cdkey_code_error_expired;
                                break;
                            case 154:
                            case 156:// 渠道错误
                                errorMsg=R.string.lilith_uni_inde_sdk_input_cdkey_code_error_channel;
                                break;

                            default:
                                break;
                        }
                        // Copied to a final local so the anonymous Runnable can read it.
                        final int finalMsg=errorMsg;
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getInstance().initToastUtil(getActivity(),finalMsg);
                                    ToastUtil.getInstance().show();
                                    // Makes confirm clickable again so another code can be tried.
                                    // The success path doesn't do this here.
                                    mConfirmBtn.setClickable(true);
                                }
                            });
                        }
                    }
                }
            });
        }else {
            if(getActivity()!=null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // An empty code shows the inline error label instead of a toast and
                       // re-enables confirm without sending a request.
                       mErrorMsg.setVisibility(View.VISIBLE);
                       mConfirmBtn.setClickable(true);
                    }
                });
            }
        }
    }
}
