/*
 * Base class for end-to-end Robolectric tests. Before each test it points the library's static
 * settings at a local server and builds a bare host Activity, and the tests then drive screens
 * with real touches and keyboard keys. The helpers chain into a flow: lookUp types a card number
 * and waits for the lookups, fillForm and confirmBySms finish the form and the SMS step, and
 * assertBindToken checks what the host received. Host records each library callback, and waitFor
 * and awaitNewThreads let background work finish before the main looper is drained.
 */
package com.pingplusplus.nocard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pingplusplus.nocard.config.CardConfig;
import com.pingplusplus.nocard.config.Config;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.minterface.ResultCallBack;
import com.pingplusplus.nocard.util.MResource;
import com.pingplusplus.nocard.view.VerifyCodePopWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.dalrelia.DalreLiaEdit;
import cn.dalrelia.Keys;
import standin.StandInServer;

/**
 * Runs the library from its entry calls against the stand-in server, with a plain Activity as
 * the host, which records what the library hands to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected static final String KEY = "pk_test_key";
    /**
     * Shared by all tests of a class. It is started before the first test and stopped after the
     * last.
     */
    protected static StandInServer server;

    protected Activity host;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty call record.
     */
    protected final Host callbacks = new Host();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpHost() {
        // Both entry classes and both config classes get the same values, so any code path that
        // reads either one reaches the server.
        CnpPay.APP_ID = "app_test";
        CnpPay.PK = KEY;
        CnpPay.CHANGE_URL = server.chargeUrl();
        CnpPay.SUPPORT_FOREIGN_CARD = false;
        PingppCnp.APP_ID = "app_test";
        PingppCnp.PUBLISHABLE_KEY = KEY;
        PingppCnp.CHARGE_URL = server.chargeUrl();
        PingppCnp.SUPPORT_FOREIGN_CARD = false;
        Config.apiBaseUrl = server.baseUrl();
        CardConfig.apiBaseUrl = server.baseUrl();
        Config.publicKey = server.publicKeyHex();
        CardConfig.publicKey = server.publicKeyHex();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the main looper run until the condition holds, while the library's threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        // Example: a condition that turns true after 300 ms is checked about every 20 ms, so the
        // loop runs roughly 15 times. If 15 s pass without it, the assertion fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last drain runs messages posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view: a touch down and up sent to its window's root. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        // Window coordinates are used because the events go to the root view, whose coordinates
        // match the window's.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, which is short enough to count as a tap rather than a
        // long press.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the edit, then types the text on the keyboard that the tap opened. */
    protected static void type(View edit, String text) {
        tap(edit);
        assertTrue("the tap opened no keyboard", ((DalreLiaEdit) edit).isKeyBoardShowing());
        Keys.type((DalreLiaEdit) edit, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a card number into the add-card screen as a person does: the first 11 digits, a pause
     * until the lookup that they started has answered, then the rest, whose lookups are awaited too.
     */
    protected static void lookUp(Activity screen, String number) {
        DalreLiaEdit edit = (DalreLiaEdit) find(screen, "card_number");
        // Threads alive now are recorded so that only the ones the typing starts are awaited.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // substring(11) needs a number of at least 11 characters. A shorter one throws
        // StringIndexOutOfBoundsException.
        type(edit, number.substring(0, 11));
        awaitNewThreads(before);
        before = Thread.getAllStackTraces().keySet();
        Keys.type(edit, number.substring(11));
        awaitNewThreads(before);
    }

    /** Waits for the library's threads (unnamed ones) started since the snapshot, then runs their messages. */
    private static void awaitNewThreads(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only new threads with default names of the form Thread-N are joined, so a new thread
            // with a set name is never waited on.
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                try {
                    // Each join waits at most 15 s. A thread still running after that is left
                    // behind and the test carries on.
                    thread.join(15000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the rest of the add-card form, asks for the SMS code and types the code the stand-in
     * sent into the code popup; returns the code.
     */
    protected static String submitWithSmsCode(Activity screen) {
        fillForm(screen);
        return confirmBySms(screen);
    }

    /** Ticks the agreement and types the holder's ID number and phone on their keyboards. */
    protected static void fillForm(Activity screen) {
        tap(find(screen, "check_box_layout"));
        type(find(screen, "card_user_id_card"), "11010119900101123X");
        type(find(screen, "card_user_phone"), "13800138000");
    }

    /** Taps the add-card button and types the SMS code that the stand-in sent; returns the code. */
    protected static String confirmBySms(Activity screen) {
        tap(find(screen, "nocard_pay"));
        // The wait polls the latest popup window until it is a VerifyCodePopWindow and is showing.
        waitFor(() -> latestPopup() instanceof VerifyCodePopWindow && latestPopup().isShowing());
        String code = server.lastSmsCode();
        typeCode(latestPopup(), code);
        return code;
    }

    /** Types the code on the SMS-code popup's keyboard, first opened by a tap on the popup. */
    protected static void typeCode(PopupWindow verify, String code) {
        DalreLiaEdit input = (DalreLiaEdit) find(verify, "pingpp_password");
        if (!input.isKeyBoardShowing()) {
            tap(verify.getContentView());
        }
        assertTrue("the tap opened no keyboard", input.isKeyBoardShowing());
        Keys.type(input, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the host's call that hands on the new card's token, and checks the token. */
    protected void assertBindToken(String call, String code) throws Exception {
        // Each record holds the call name and then its arguments, so index 1 is the operation,
        // expected to be 0, and index 2 is the card JSON.
        waitFor(() -> callbacks.last(call) != null);
        assertEquals(0, callbacks.last(call)[1]);
        JSONObject token = (JSONObject) callbacks.last(call)[2];
        assertTrue(token.getString("id").startsWith("tok_"));
        assertTrue(token.getJSONObject("sms_code").getString("id").startsWith("sms_"));
        assertEquals(code, token.getJSONObject("sms_code").getString("code"));
        assertEquals("cus_1", token.getString("customer_id"));
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    protected static <T extends Activity> ActivityController<T> startNext(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call uses up
        // one start request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // Building from the recorded intent gives the new activity the extras the library put in
        // it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    protected static PopupWindow latestPopup() {
        // The latest popup window across the whole application, not only one tied to a given
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    protected static View find(PopupWindow popup, String id) {
        return find(popup.getContentView(), id);
    }

    protected static View find(View root, String id) {
        return root.findViewById(MResource.getIdByName(root.getContext(), "id", id));
    }

    protected static View find(Activity activity, String id) {
        return activity.findViewById(MResource.getIdByName(activity, "id", id));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Each card string holds id, last4, funding and bank, separated by commas. For example
     * "card_1,1234,debit,Bank" becomes one source object. A string with fewer than four fields
     * throws ArrayIndexOutOfBoundsException, and a field that contains a comma shifts the fields
     * after it.
     */
    protected static String customer(String defaultSource, String... cards) {
        StringBuilder data = new StringBuilder();
        for (String card : cards) {
            String[] f = card.split(",");
            data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(f[0])
                    .append("\",\"last4\":\"").append(f[1]).append("\",\"funding\":\"").append(f[2])
                    .append("\",\"brand\":\"UnionPay\",\"bank\":\"").append(f[3]).append("\"}");
        }
        // The customer id is always cus_1, which is the id assertBindToken expects.
        return "{\"id\":\"cus_1\",\"name\":\"张三\",\"default_source\":\"" + defaultSource
                + "\",\"sources\":{\"data\":[" + data + "]}}";
    }

    /** The host's callbacks: records each call; card operations are answered by answerWith. */
    protected static class Host implements ResultCallBack, PaymentHandler {
        /**
         * Calls are appended in order, and last scans from the end, so a repeated call returns the
         * newest.
         */
        public final List<Object[]> calls = new ArrayList<>();
        public CardOperationCallback callback;

        @Override
        public void payResult(JSONObject data, boolean success) {
            calls.add(new Object[]{"payResult", data, success});
        }

        @Override
        public void getBindToken(int operation, JSONObject card, CardOperationCallback callback) {
            this.callback = callback;
            calls.add(new Object[]{"getBindToken", operation, card});
        }

        @Override
        public void handlePaymentResult(Intent data) {
            // Only the code and result extras are kept. code is 0 when the intent lacks it.
            calls.add(new Object[]{"handlePaymentResult", data.getIntExtra("code", 0), data.getStringExtra("result")});
        }

        @Override
        public void handleCardOperation(int operation, JSONObject card, CardOperationCallback callback) {
            this.callback = callback;
            calls.add(new Object[]{"handleCardOperation", operation, card});
        }

        public Object[] last(String name) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return calls.get(i);
                }
            }
            return null;
        }
    }
}
