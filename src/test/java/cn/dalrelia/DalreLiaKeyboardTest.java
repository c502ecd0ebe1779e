/*
 * Robolectric tests of DalreLiaEdit and its pop-up keyboard, driven by clicking the keyboard's
 * tagged key views. Each test builds an edit in a bare Activity through edit(), which configures
 * it, calls initDalreLiaKeyBoard and drains the main looper. The test then types through Keys or
 * click. The tests cover showing and hiding, shift states, pads that refuse keys, maximum length,
 * encrypted input and a held backspace.
 */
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

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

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
        // Draining the main looper runs any messages queued during set-up before the test touches
        // the keyboard.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Clicks a key of the layout shown now, which must have it. */
    private static void click(DalreLiaEdit edit, String tag) {
        // findViewWithTag searches only the popup's current layout, so a key of another layout or
        // case is not found.
        View key = edit.keyboard.popup.getContentView().findViewWithTag(tag);
        assertNotNull("no key " + tag, key);
        key.performClick();
    }

    @Test
    public void tapShowsKeyboardThatTypesAndDeletes() {
        DalreLiaEdit edit = edit(e -> { });
        edit.performClick();
        assertTrue(edit.isKeyBoardShowing());

        // Typing 622, deleting once and typing 2 again gives 622 only if backspace removes just
        // the last character.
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
        // One shift press gives a single capital: A comes out upper case, then the keys revert, so
        // b is lower case.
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
        // A number-class edit drops the letter, so 1a2 leaves 12.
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
        // The stand-in holds the private key that matches its public key.
        StandInServer server = StandInServer.start(0);
        DalreLiaEdit edit = edit(e -> {
            e.setEncrypt(true);
            e.setCipherKey("pk_test");
            e.setPublicKey(server.publicKeyHex());
        });

        // Seven digits and one backspace leave six characters. The text shows six stars, while
        // getLength counts the real characters.
        Keys.type(edit, "1234567");
        Keys.press(edit, "backspace");
        assertEquals("******", edit.getText().toString());
        assertEquals(6, edit.getLength());

        // The ciphertext must decrypt on the server, with the same cipher key, to the digits
        // typed, not to the stars.
        assertEquals("123456", server.decrypt(edit.getRSAAESCiphertext(), "pk_test"));
        server.stop();

        edit.clear();
        assertEquals(0, edit.getLength());
    }

    @Test
    public void heldBackspaceRepeatsUntilReleased() throws Exception {
        DalreLiaEdit edit = edit(e -> { });
        Keys.type(edit, "1234567890");
        View backspace = Keys.key(edit, "backspace");
        // A long click starts repeated deletes. Five rounds of sleeping and draining let the timed
        // messages run.
        backspace.performLongClick();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long now = SystemClock.uptimeMillis();
        backspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        int afterRelease = edit.getText().length();
        // From 10 characters, at most 8 left means at least two were deleted while the key was
        // held.
        assertTrue("deleted " + (10 - afterRelease), afterRelease <= 8);

        // After the release, another 300 ms of waiting and draining must delete nothing more.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(afterRelease, edit.getText().length());
    }
}
