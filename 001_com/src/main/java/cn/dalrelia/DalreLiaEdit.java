package cn.dalrelia;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.EnumMap;

/**
 * An EditText typed into only through its own DalreLiaKeyboard, never the system IME. With
 * setEncrypt(true) it shows '*' and keeps the typed text hidden for getRSAAESCiphertext.
 */
public class DalreLiaEdit extends EditText {
    final EnumMap<KeyboardSetting, Object> settings = new EnumMap<>(KeyboardSetting.class);
    /** The typed text of an encrypted edit, which shows only '*'. */
    private final StringBuilder hiddenText = new StringBuilder();
    boolean buttonPress;
    boolean idPad;
    View scrollView;
    private String cipherKey;
    private String publicKey;
    DalreLiaKeyboard keyboard;

    public DalreLiaEdit(Context context) {
        super(context);
        init();
    }

    public DalreLiaEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        settings.put(KeyboardSetting.IS_NEED_TEXTVIEW, Boolean.FALSE);
        settings.put(KeyboardSetting.MAX_LENGTH, Integer.MAX_VALUE);
        settings.put(KeyboardSetting.IS_ENCRYPT, Boolean.FALSE);
        // Encrypted characters are masked at once, so no clear text is ever shown.
        settings.put(KeyboardSetting.IS_PASSWORD_NEED_SHOW, Boolean.FALSE);
        settings.put(KeyboardSetting.IS_WATCH_OUTSIDE, Boolean.FALSE);
        setShowSoftInputOnFocus(false);
    }

    /** Called with each typed character (or "backspace"); a hook that does nothing. */
    static void synKeyboardInput(String str) {
    }

    public void setWatchOutside(boolean watchOutside) {
        settings.put(KeyboardSetting.IS_WATCH_OUTSIDE, watchOutside);
    }

    /** Pressed keys show a darker background; takes effect at initDalreLiaKeyBoard. */
    public void setButtonPress(boolean buttonPress) {
        this.buttonPress = buttonPress;
    }

    public void setEncrypt(boolean encrypt) {
        settings.put(KeyboardSetting.IS_ENCRYPT, encrypt);
    }

    /** Digits and X only, on an ID-number pad; takes effect at initDalreLiaKeyBoard. */
    public void useNumberIDPad(boolean useIDPad) {
        this.idPad = useIDPad;
    }

    public void setMaxLength(int maxLength) {
        settings.put(KeyboardSetting.MAX_LENGTH, maxLength);
    }

    public void setCipherKey(String cipherKey) {
        this.cipherKey = cipherKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /** Builds the keyboard from the settings made so far. */
    public void initDalreLiaKeyBoard() {
        if (keyboard != null) {
            keyboard.hideKeyboard();
        }
        keyboard = new DalreLiaKeyboard(this);
    }

    /** The view scrolled, while the keyboard shows, so this edit stays above it. */
    public void setScrollView(View scrollView) {
        this.scrollView = scrollView;
    }

    public void StartDalreLiaKeyBoard() {
        if (keyboard == null) {
            initDalreLiaKeyBoard();
        }
        if (!isFocused()) {
            requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        keyboard.showKeyboard();
    }

    public void StopDalreLiaKeyBoard() {
        if (keyboard != null) {
            keyboard.hideKeyboard();
        }
    }

    public boolean isKeyBoardShowing() {
        return keyboard != null && keyboard.isShowing();
    }

    /** Length of what was typed: the hidden text's when encrypted. */
    public int getLength() {
        return isEncrypt() ? hiddenText.length() : getText().length();
    }

    public void clear() {
        if (keyboard != null) {
            keyboard.stopMaskThread();
        }
        hiddenText.setLength(0);
        setText("");
    }

    /** The typed text encrypted by DalreLiaEncrypt with the cipher and public keys set. */
    public String getRSAAESCiphertext() {
        String text = isEncrypt() ? hiddenText.toString() : getText().toString();
        try {
            return DalreLiaEncrypt.getCipherText(text, cipherKey, publicKey);
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt the input", e);
        }
    }

    /** Inserts at the cursor, replacing any selection. */
    public void append(String str) {
        getText().replace(selectionStart(), selectionEnd(), str);
    }

    /** Deletes the selection, or the character before the cursor. */
    void deleteChar() {
        int start = deleteStart();
        if (start >= 0) {
            getText().delete(start, selectionEnd());
        }
    }

    /** Replaces the last character by '*'. */
    void maskLast() {
        int length = getText().length();
        if (length > 0 && getText().charAt(length - 1) != '*') {
            getText().replace(length - 1, length, "*");
        }
    }

    void moveLeft() {
        setSelection(Math.max(0, selectionStart() - 1));
    }

    void moveRight() {
        setSelection(Math.min(getText().length(), selectionEnd() + 1));
    }

    /** Inserts hidden text where append would insert into the edit. */
    void insertHidden(String str) {
        int end = Math.min(selectionEnd(), hiddenText.length());
        hiddenText.replace(Math.min(selectionStart(), end), end, str);
    }

    /** Deletes from the hidden text what deleteChar would delete from the edit. */
    void deleteHidden() {
        int start = deleteStart();
        int end = Math.min(selectionEnd(), hiddenText.length());
        if (start >= 0 && start < end) {
            hiddenText.delete(start, end);
        }
    }

    private boolean isEncrypt() {
        return ((Boolean) settings.get(KeyboardSetting.IS_ENCRYPT)).booleanValue();
    }

    private int selectionStart() {
        return Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
    }

    private int selectionEnd() {
        return Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
    }

    /** Start of what deleteChar removes, or -1 if nothing. */
    private int deleteStart() {
        int start = selectionStart();
        return start < selectionEnd() ? start : start - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            StartDalreLiaKeyBoard();
        }
        return handled;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled()) {
            StartDalreLiaKeyBoard();
        }
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            StopDalreLiaKeyBoard();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        StopDalreLiaKeyBoard();
        super.onDetachedFromWindow();
    }
}
