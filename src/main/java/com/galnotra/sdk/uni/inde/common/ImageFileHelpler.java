/*
 * Builds a watermarked copy of a picture and opens the system share sheet for it, all on a new
 * worker thread. It decodes a watermark image from the app assets and the picture from imagePath,
 * then draws both on one canvas with the watermark scaled to the picture's width and placed below
 * it. The result is written as a PNG to the external cache and sent through an ACTION_SEND
 * chooser. A missing watermark only logs, and the picture is shared alone. A picture that fails to
 * decode logs and ends the run without sharing.
 */
package com.galnotra.sdk.uni.inde.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageFileHelpler {

    /**
     * Share Image
     *
     * @param pActivity
     */
    public static void shareImage(final Activity pActivity, final String imagePath) {
        // Decoding, scaling, file writing and starting the chooser all run on this thread, so
        // shareImage returns to its caller at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap watermark = null;
                AssetManager assetManager = pActivity.getResources().getAssets();
                try {
                    // If opening the asset throws, the exception is caught below and watermark
                    // stays null, so the rest of the run treats the picture as having no
                    // watermark.
                    InputStream watermarkInput = assetManager.open("lilith_inde_water_mark.png");
                    watermark = BitmapFactory.decodeStream(watermarkInput);
                    watermarkInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (null == watermark) {
                    Log.i("ImageFileHelpler", "share lilith_inde_water_mark is null");
                }
                // decodeFile returns null when the path can't be read or decoded; then nothing is
                // written or shared.
                Bitmap background = BitmapFactory.decodeFile(imagePath);
                if (null == background) {
                    Log.i("ImageFileHelpler", "share background is null");
                } else {
                    int bgWidth = background.getWidth();
                    int bgHeight = background.getHeight();
                    // These stay 0 with no watermark, and watermarkHeight == 0 then keeps the
                    // plain background height and skips dividing by watermarkWidth.
                    int watermarkWidth = 0;
                    int watermarkHeight = 0;
                    if (null != watermark) {
                        watermarkWidth = watermark.getWidth();
                        watermarkHeight = watermark.getHeight();
                    }

                    //colculate finalbitmap width
                    int finalBmWidth = bgWidth > watermarkWidth ? bgWidth : watermarkWidth;
                    //colculate finalbitmap height
                    int finalBmHeight = watermarkHeight == 0 ? bgHeight : (int) (
                            bgHeight + ((float) watermarkHeight) * bgWidth / watermarkWidth);
                    //create bitmap, ARGB_8888 means 8bit * 4 (argb) = 32 bit
                    Bitmap newbmp = Bitmap.createBitmap(finalBmWidth, finalBmHeight,
                            Bitmap.Config.ARGB_8888);
                    // finalBmHeight adds the watermark's height after scaling it to bgWidth. For
                    // example, a 1080x1920 picture with a 540x100 watermark gives scale 2, a
                    // 1080x2120 canvas, and a 200-pixel strip for the watermark.
                    Canvas cv = new Canvas(newbmp);
                    //bg image
                    cv.drawBitmap(background, 0, 0, null);
                    if (null != watermark) {
                        // zoom watermark
                        Matrix matrix = new Matrix();
                        // The same factor on both axes keeps the watermark's aspect ratio and
                        // makes it exactly bgWidth wide, which matches the extra height reserved
                        // in finalBmHeight.
                        matrix.postScale(((float) bgWidth) / watermarkWidth,
                                ((float) bgWidth) / watermarkWidth);
                        Bitmap watermarkResize = Bitmap.createBitmap(watermark, 0, 0,
                                watermarkWidth, watermarkHeight, matrix, true);
                        if (null != watermarkResize) {
                            // Drawn at y = bgHeight, directly under the picture, filling the strip
                            // reserved for it.
                            cv.drawBitmap(watermarkResize, 0, bgHeight, null);
                        }
                    }
                    //save some element
                    cv.save(Canvas.ALL_SAVE_FLAG);
                    cv.restore();

                    // The file name is fixed, so each share overwrites the previous temp image in
                    // the external cache.
                    String filepath = pActivity.getExternalCacheDir() + File.separator + "tempImage.png";

                    //store to external cache
                    FileOutputStream fileOutPutStream = null;
                    try {
                        fileOutPutStream = new FileOutputStream(filepath);
                        //quality (0-100)
                        newbmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);
                        fileOutPutStream.flush();
                        fileOutPutStream.close();
                    } catch (Exception e) {
                        // stream is closed in finally; a failed write shares nothing
                        e.printStackTrace();
                        // Ends the thread without building the intent; the finally block runs
                        // before the return.
                        return;
                    } finally {
                        if (null != fileOutPutStream) {
                            try {
                                fileOutPutStream.flush();
                                fileOutPutStream.close();
                            } catch (IOException fe) {
                                fe.printStackTrace();
                            }
                        }
                    }

                    Uri imageUri;
                    // From API 23 a content URI is used. Below that, a plain file URI to the same
                    // cache file is passed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //content uri through the file provider
                        imageUri = SDKFileProvider.getUriForFile(pActivity, filepath);
                    } else {
                        imageUri = Uri.fromFile(new File(filepath));
                    }

                    //set share intent
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // Lets the receiving app read the URI passed in EXTRA_STREAM.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Wraps the send intent in a chooser with an empty title, so the user picks
                    // the target app on each share.
                    intent = Intent.createChooser(intent, "");
                    pActivity.startActivity(intent);
                }
            }
        }).start();
    }
}
