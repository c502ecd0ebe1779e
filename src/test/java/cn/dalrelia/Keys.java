/*
 * Test helper that finds a key view by tag in a DalreLiaEdit's keyboard popup and clicks it,
 * opening the keyboard first if needed. key looks in the shown layout first, then in each layout
 * named in CHANGE_KEYS in turn. On each layout findCased presses shift until a letter appears in
 * the wanted case. type and press are thin wrappers over key.
 */
package cn.dalrelia;

import android.view.View;

/**
 * Types into a DalreLiaEdit through its keyboard's own keys, for tests in any package.
 */
public final class Keys {
    /**
     * Tags of the layout-switch keys, tried in this order and at most once each. A tag found on
     * none of these layouts fails with an AssertionError.
     */
    private static final String[] CHANGE_KEYS = {"changeletter", "changespecial", "changenumber"};

    private Keys() {
    }

    /** Presses the key of each character, switching layout or letter case when needed. */
    public static void type(DalreLiaEdit edit, String keys) {
        for (int i = 0; i < keys.length(); i++) {
            press(edit, String.valueOf(keys.charAt(i)));
        }
    }

    /** Presses the key with this tag: a character or a command such as backspace or done. */
    public static void press(DalreLiaEdit edit, String tag) {
        key(edit, tag).performClick();
    }

    /** The key with this tag, shown after opening the keyboard and switching layout or case. */
    public static View key(DalreLiaEdit edit, String tag) {
        if (!edit.isKeyBoardShowing()) {
            edit.StartDalreLiaKeyBoard();
        }
        DalreLiaKeyboard keyboard = edit.keyboard;
        View key = findCased(keyboard, tag);
        for (int i = 0; key == null && i < CHANGE_KEYS.length; i++) {
            View change = content(keyboard).findViewWithTag(CHANGE_KEYS[i]);
            if (change != null) {
                change.performClick();
            } else {
                // layouts without change keys, such as the ID pad, are left by a direct call
                keyboard.changeKeyboard(CHANGE_KEYS[i]);
            }
            key = findCased(keyboard, tag);
        }
        if (key == null) {
            throw new AssertionError("no key for \"" + tag + "\"");
        }
        return key;
    }

    /** Finds the key, pressing shift (one-shot, lock, off) until a letter has the right case. */
    private static View findCased(DalreLiaKeyboard keyboard, String tag) {
        View key = content(keyboard).findViewWithTag(tag);
        // Digits, symbols and command tags get no shift handling, so a missing one simply returns
        // null.
        if (key != null || tag.length() != 1 || !Character.isLetter(tag.charAt(0))) {
            return key;
        }
        String otherCase = Character.isUpperCase(tag.charAt(0)) ? tag.toLowerCase() : tag.toUpperCase();
        View shift = content(keyboard).findViewWithTag("shift");
        // Three presses cover one-shot, lock and off. The loop runs only while the other case is
        // on screen, so a layout without this letter exits at once.
        for (int i = 0; key == null && shift != null && i < 3
                && content(keyboard).findViewWithTag(otherCase) != null; i++) {
            shift.performClick();
            key = content(keyboard).findViewWithTag(tag);
        }
        return key;
    }

    private static View content(DalreLiaKeyboard keyboard) {
        return keyboard.popup.getContentView();
    }
}
