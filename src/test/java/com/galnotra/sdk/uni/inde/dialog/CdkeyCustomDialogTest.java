/*
 * Runs CdkeyCustomDialog end to end against CdkeyServer, which is started once for the class on a
 * local port with a plain key and a discount key, both on the "official" channel. Each test shows
 * the dialog through the real fragment manager, types a code, and clicks confirm. It then waits,
 * pumping the main looper, for a toast, a result or a state change. The stub's redeemed set lasts
 * for the whole class. Only one test sends GOOD-1 to the stub, so its first-redemption check does
 * not depend on test order.
 */
package com.galnotra.sdk.uni.inde.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.uni.inde.R;
import com.galnotra.sdk.uni.inde.network.WrapHttpsHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.CdkeyServer;

@RunWith(RobolectricTestRunner.class)
public class CdkeyCustomDialogTest {
    /**
     * Static because the stub is started once in startStub and serves every test.
     */
    private static String stubUrl;
    /**
     * Holds the item id given to the dialog's result listener; it stays null until a redemption
     * succeeds.
     */
    private final AtomicReference<String> redeemedItem = new AtomicReference<>();
    private boolean cancelled = false;
    private Activity activity;

    @BeforeClass
    public static void startStub() throws Exception {
        File keys = File.createTempFile("keys", ".txt");
        Files.write(keys.toPath(), Arrays.asList("GOOD-1,gold.100,no,2099-12-31,official",
                "DISC-1,coupon.10,yes,2099-12-31,official"));
        // Binding port 0 and closing the socket yields a port that was free a moment earlier. That
        // port is reused for the stub, and in two tests it stands for a server nobody answers on.
        int port = freePort();
        // main returns after server.start, and the stub keeps running on its own threads.
        CdkeyServer.main(new String[]{String.valueOf(port), keys.getPath(), "official"});
        stubUrl = "http://127.0.0.1:" + port + "/";
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // WrapHttpsHelper is a singleton, so a URL changed by one test would leak into the next;
        // this resets it before each test.
        WrapHttpsHelper.getInstance().setCDKeyUrl(stubUrl);
    }

    private Dialog show() {
        CdkeyCustomDialog fragment = CdkeyCustomDialog.newInstance(new CdkeyCustomDialog.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.uni_inde_cdkey_dialog);
                return dialog;
            }
        }, redeemedItem::set, true, () -> cancelled = true);
        fragment.show(activity.getFragmentManager(), "cdkey");
        // Running the transaction now makes getDialog non-null and runs onStart, which wires the
        // confirm button before the caller clicks it.
        activity.getFragmentManager().executePendingTransactions();
        return fragment.getDialog();
    }

    private static View confirm(Dialog dialog, String code) {
        ((TextView) dialog.findViewById(R.id.et_userCode)).setText(code);
        View button = dialog.findViewById(R.id.btn_confirm);
        button.performClick();
        return button;
    }

    private boolean toasted(int message) {
        return ShadowToast.showedToast(activity.getString(message));
    }

    /**
     * Polls up to 400 times 25 ms, about 10 seconds. Each round idles the main looper so that
     * posted toasts and dismissals run, and the test fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void goodKeyIsRedeemedOnceThenRefusedAsUsed() throws Exception {
        Dialog dialog = show();
        View button = confirm(dialog, "GOOD-1");
        // The click disables the button at once, before any network answer.
        assertFalse(button.isClickable());
        waitFor(() -> toasted(R.string.lilith_uni_inde_sdk_cdkey_success));
        assertEquals("gold.100", redeemedItem.get());
        assertFalse(dialog.isShowing());

        // The stub now holds GOOD-1 as redeemed and answers error 152. The dialog toasts the
        // has-use message, re-enables the button and stays open.
        Dialog again = show();
        View againButton = confirm(again, "GOOD-1");
        waitFor(() -> toasted(R.string.lilith_uni_inde_sdk_input_cdkey_code_error_has_use));
        assertTrue(againButton.isClickable());
        assertTrue(again.isShowing());
    }

    @Test
    public void discountKeyToastsDiscount() throws Exception {
        confirm(show(), "DISC-1");
        waitFor(() -> toasted(R.string.lilith_uni_inde_sdk_input_cdkey_discount));
    }

    @Test
    public void unreachableServerToastsGenericError() throws Exception {
        // Nothing listens on this port, so the connection fails and the dialog shows its generic
        // error.
        WrapHttpsHelper.getInstance().setCDKeyUrl("http://127.0.0.1:" + freePort() + "/");
        confirm(show(), "GOOD-1");
        waitFor(() -> toasted(R.string.lilith_uni_inde_sdk_input_cdkey_code_error));
    }

    @Test
    public void closingBeforeTheReplyLeavesNoCrash() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Set<Thread> requests = new HashSet<>();
        // The socket accepts connections at the OS level but never replies, so the request hangs
        // until WrapHttpsHelper's 10-second read timeout, well after the dialog is cancelled.
        try (ServerSocket silent = new ServerSocket(0)) {
            WrapHttpsHelper.getInstance().setCDKeyUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            Dialog dialog = show();
            // Request threads are identified as the threads that appear between these two
            // snapshots taken around the click.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            confirm(dialog, "GOOD-1");
            requests.addAll(Thread.getAllStackTraces().keySet());
            requests.removeAll(before);
            for (Thread request : requests) {
                request.setUncaughtExceptionHandler((thread, e) -> crash.set(e));
            }
            dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Thread request : requests) {
            // 20 seconds covers the 10-second connect timeout plus the 10-second read timeout.
            request.join(20000);
        }
        // A non-empty set proves a request thread was watched, so the crash check below cannot
        // pass vacuously.
        assertFalse(requests.isEmpty());
        assertNull(crash.get());
    }

    @Test
    public void emptyKeyShowsLabelAndFieldTakesPasteOnOneLine() {
        Dialog dialog = show();
        View label = dialog.findViewById(R.id.tv_errorMsg);
        assertEquals(View.GONE, label.getVisibility());
        // An empty code shows the error label, leaves the button clickable and sends no request,
        // so no toast follows.
        View button = confirm(dialog, "");
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(button.isClickable());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // Two clip items, the first ending in CR LF, must paste as the single line AB-12.
        ClipData clip = ClipData.newPlainText("code", "AB-\r\n");
        clip.addItem(new ClipData.Item("12"));
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
        TextView field = dialog.findViewById(R.id.et_userCode);
        field.performLongClick();
        assertEquals("AB-12", field.getText().toString());
        // A line break in typed text is removed as well.
        field.setText("CD\n34");
        assertEquals("CD34", field.getText().toString());
    }

    @Test
    public void cancelCallsCancelListener() {
        // Cancelling goes through CommonDialogFragment.onCancel to the cancel listener passed in
        // show.
        show().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled);
    }
}
