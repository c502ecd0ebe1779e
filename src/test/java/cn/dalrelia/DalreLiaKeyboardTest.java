package cn.dalrelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DalreLiaKeyboardTest {
    private Activity activity;
    private LinearLayout layout;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
    }

    /** An edit in the activity; configure runs before initDalreLiaKeyBoard. */
    private DalreLiaEdit edit(Consumer<DalreLiaEdit> configure) {
        DalreLiaEdit edit = new DalreLiaEdit(activity);
        layout.addView(edit);
        configure.accept(edit);
        edit.initDalreLiaKeyBoard();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Clicks a key of the layout shown now, which must have it. */
    private static void click(DalreLiaEdit edit, String tag) {
        View key = edit.keyboard.popup.getContentView().findViewWithTag(tag);
        assertNotNull("no key " + tag, key);
        key.performClick();
    }

    @Test
    public void tapShowsKeyboardThatTypesAndDeletes() {
        DalreLiaEdit edit = edit(e -> { });
        edit.performClick();
        assertTrue(edit.isKeyBoardShowing());

        Keys.type(edit, "622");
        Keys.press(edit, "backspace");
        Keys.type(edit, "2");
        assertEquals("622", edit.getText().toString());
        assertEquals(3, edit.getLength());

        Keys.press(edit, "done");
        assertFalse(edit.isKeyBoardShowing());
    }

    @Test
    public void shiftUpperCasesOneLetterOrLocks() {
        DalreLiaEdit edit = edit(e -> { });
        Keys.press(edit, "changeletter");
        click(edit, "shift");
        click(edit, "A");
        click(edit, "b");
        // a second press locks upper case until the third
        click(edit, "shift");
        click(edit, "shift");
        click(edit, "C");
        click(edit, "D");
        click(edit, "shift");
        click(edit, "e");
        assertEquals("AbCDe", edit.getText().toString());

        // Keys finds the layout and case by itself
        Keys.type(edit, "Fg#1h");
        assertEquals("AbCDeFg#1h", edit.getText().toString());
    }

    @Test
    public void padsRefuseWhatTheyDoNotTake() {
        DalreLiaEdit idEdit = edit(e -> e.useNumberIDPad(true));
        Keys.type(idEdit, "12X");
        Keys.type(idEdit, "a");
        assertEquals("12X", idEdit.getText().toString());

        DalreLiaEdit numberEdit = edit(e -> e.setInputType(InputType.TYPE_CLASS_NUMBER));
        Keys.type(numberEdit, "1a2");
        assertEquals("12", numberEdit.getText().toString());
    }

    @Test
    public void inputStopsAtMaxLength() {
        DalreLiaEdit edit = edit(e -> e.setMaxLength(3));
        Keys.type(edit, "12345");
        assertEquals("123", edit.getText().toString());
    }

    @Test
    public void encryptedEditShowsStarsAndEncryptsTypedText() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAPublicKey rsa = (RSAPublicKey) pair.getPublic();
        DalreLiaEdit edit = edit(e -> {
            e.setEncrypt(true);
            e.setCipherKey("pk_test");
            e.setPublicKey(toHex(der(0x30, concat(der(0x02, rsa.getModulus().toByteArray()),
                    der(0x02, rsa.getPublicExponent().toByteArray())))));
        });

        Keys.type(edit, "1234567");
        Keys.press(edit, "backspace");
        assertEquals("******", edit.getText().toString());
        assertEquals(6, edit.getLength());

        String[] fields = edit.getRSAAESCiphertext().split(":");
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] aesKey = rsaCipher.doFinal(fromHex(fields[0]));
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, fromHex(fields[1])));
        aes.updateAAD("pk_test".getBytes(StandardCharsets.UTF_8));
        assertEquals("123456", new String(aes.doFinal(fromHex(fields[2])), StandardCharsets.UTF_8));

        edit.clear();
        assertEquals(0, edit.getLength());
    }

    @Test
    public void heldBackspaceRepeatsUntilReleased() throws Exception {
        DalreLiaEdit edit = edit(e -> { });
        Keys.type(edit, "1234567890");
        View backspace = Keys.key(edit, "backspace");
        backspace.performLongClick();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long now = SystemClock.uptimeMillis();
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        int afterRelease = edit.getText().length();
        assertTrue("deleted " + (10 - afterRelease), afterRelease <= 8);

        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterRelease, edit.getText().length());
    }

    private static byte[] der(int tag, byte[] body) {
        byte[] length = body.length < 0x80 ? new byte[] {(byte) body.length}
                : concat(new byte[] {(byte) 0x82}, new byte[] {(byte) (body.length >> 8), (byte) body.length});
        return concat(concat(new byte[] {(byte) tag}, length), body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
