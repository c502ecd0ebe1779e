package cn.dalrelia;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The secure keyboard of one DalreLiaEdit: a PopupWindow at the bottom of the window, built in
 * code. Each key's tag is what it types, or a command handled by KeyClickListener.
 */
final class DalreLiaKeyboard {
    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] SPECIAL_ROWS = {"!@#$%^&*()", "-_=+[]{};:", "'\",.<>/?\\|"};

    final DalreLiaEdit inputView;
    /** IS_NEED_TEXTVIEW is never set, so the mirror view is the edit itself. */
    final DalreLiaEdit textView;
    final Handler handler = new Handler(Looper.getMainLooper());
    /** Written on the main thread, read by LongPressRepeatThread. */
    volatile boolean longPressing;
    /** The letters are upper case for the next character only. */
    boolean shiftOnce;
    /** Letters are upper case, so the next shift press locks or unlocks them. */
    boolean shiftLockMode;
    boolean capsLocked;
    Thread maskThread;

    final PopupWindow popup;
    private final LinearLayout content;
    private final KeyClickListener clickListener = new KeyClickListener(this);
    private final boolean idPad;
    private final boolean numberOnly;
    private final List<TextView> letterKeys = new ArrayList<>();
    private TextView shiftKey;
    private boolean upperCase;
    /** How far the edit's scroll view was scrolled when the keyboard showed. */
    private int scrolled;
    /** The root of the popup window that the edit lives in, while it is raised above the keyboard. */
    private View raisedWindow;
    private int raisedBy;

    DalreLiaKeyboard(DalreLiaEdit edit) {
        inputView = edit;
        textView = edit;
        idPad = edit.idPad;
        int inputClass = edit.getInputType() & InputType.TYPE_MASK_CLASS;
        numberOnly = inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE;

        content = new LinearLayout(edit.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFD2D5DB);
        int pad = dp(3);
        content.setPadding(pad, pad, pad, pad);
        changeKeyboard("changenumber");

        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setTouchInterceptor(new OutsideTouchListener(this));
    }

    Object getSetting(KeyboardSetting setting) {
        return inputView.settings.get(setting);
    }

    boolean isShowing() {
        return popup.isShowing();
    }

    /**
     * Shows the keyboard at the bottom of the edit's activity window, if it is attached. An edit in
     * another window (a popup) has that window raised above the keyboard; one in the activity has
     * its scroll view scrolled.
     */
    void showKeyboard() {
        if (popup.isShowing()) {
            return;
        }
        View anchor = anchorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        // ACTION_OUTSIDE reaches OutsideTouchListener only when watched; the popup also dismisses
        // itself on it, so it is watched only when IS_WATCH_OUTSIDE asks for it.
        popup.setOutsideTouchable(((Boolean) getSetting(KeyboardSetting.IS_WATCH_OUTSIDE)).booleanValue());
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        View window = inputView.getRootView();
        if (window != anchor && window.getLayoutParams() instanceof WindowManager.LayoutParams) {
            raisedWindow = window;
            raisedBy = keyboardHeight(anchor);
            moveWindow(raisedBy);
        } else {
            scrollIntoView(anchor);
        }
    }

    void hideKeyboard() {
        longPressing = false;
        stopMaskThread();
        if (popup.isShowing()) {
            popup.dismiss();
        }
        if (scrolled != 0 && inputView.scrollView != null) {
            inputView.scrollView.scrollBy(0, -scrolled);
        }
        scrolled = 0;
        // A popup that is closing has left the window manager, and needs no moving back.
        if (raisedWindow != null && raisedWindow.isAttachedToWindow()) {
            moveWindow(-raisedBy);
        }
        raisedWindow = null;
    }

    /** Removes from the hidden text what the backspace key is about to delete from the edit. */
    void handleBackspace() {
        if (((Boolean) getSetting(KeyboardSetting.IS_ENCRYPT)).booleanValue()) {
            inputView.deleteHidden();
        }
    }

    void appendEncrypted(String str) {
        inputView.insertHidden(str);
    }

    /** Stops a pending mask thread and masks its character at once, since it will post nothing. */
    void stopMaskThread() {
        if (maskThread != null && maskThread.isAlive()) {
            maskThread.interrupt();
            // HideCharThread masks inputView and MaskDelayThread textView; both are the edit.
            inputView.maskLast();
        }
        maskThread = null;
    }

    void switchLetterCase() {
        upperCase = !upperCase;
        shiftLockMode = upperCase;
        for (TextView key : letterKeys) {
            String letter = (String) key.getTag();
            letter = upperCase ? letter.toUpperCase() : letter.toLowerCase();
            key.setTag(letter);
            key.setText(letter);
        }
        if (shiftKey != null) {
            shiftKey.setText(upperCase ? "\u2B06" : "\u21E7");
        }
    }

    /** Called by a shift press in lock mode just before capsLocked flips. */
    void updateShiftKey() {
        if (shiftKey != null && !capsLocked) {
            shiftKey.setText("\u21EA");
        }
    }

    /** Shows the layout named by a change key; changenumber is the ID pad on an ID edit. */
    void changeKeyboard(String tag) {
        content.removeAllViews();
        letterKeys.clear();
        shiftKey = null;
        if ("changeletter".equals(tag)) {
            addRow(split(LETTER_ROWS[0]));
            addRow(split(LETTER_ROWS[1]));
            List<String> row = new ArrayList<>();
            row.add("shift");
            row.addAll(split(LETTER_ROWS[2]));
            row.add("backspace");
            addRow(row);
            addRow(Arrays.asList("changenumber", "changespecial", "left", " ", "right", "done"));
        } else if ("changespecial".equals(tag)) {
            addRow(split(SPECIAL_ROWS[0]));
            addRow(split(SPECIAL_ROWS[1]));
            List<String> row = new ArrayList<>(split(SPECIAL_ROWS[2]));
            row.add("backspace");
            addRow(row);
            addRow(Arrays.asList("changenumber", "changeletter", "left", " ", "right", "done"));
        } else {
            addRow(Arrays.asList("1", "2", "3", "backspace"));
            addRow(Arrays.asList("4", "5", "6", "left"));
            addRow(Arrays.asList("7", "8", "9", "right"));
            String first = idPad ? "X" : numberOnly ? "" : "changeletter";
            String third = idPad || numberOnly ? "" : "changespecial";
            addRow(Arrays.asList(first, "0", third, "done"));
        }
    }

    /** An ID edit takes digits and X, a number edit digits, any other edit everything. */
    boolean isInputAllowed(String str) {
        if (idPad) {
            return str.matches("[0-9X]");
        }
        if (numberOnly) {
            return str.matches("[0-9]");
        }
        return true;
    }

    private void addRow(List<String> tags) {
        LinearLayout row = new LinearLayout(content.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (String tag : tags) {
            row.addView(createKey(tag));
        }
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
    }

    private TextView createKey(String tag) {
        TextView key = new TextView(content.getContext());
        float weight = 1f;
        if (tag.length() == 1 && Character.isLetter(tag.charAt(0))) {
            tag = upperCase ? tag.toUpperCase() : tag;
            letterKeys.add(key);
        }
        key.setTag(tag);
        key.setText(label(tag));
        key.setTextColor(Color.BLACK);
        key.setTextSize(20);
        key.setGravity(Gravity.CENTER);
        key.setOnClickListener(clickListener);
        if (tag.equals("shift")) {
            shiftKey = key;
            key.setText(upperCase ? "\u2B06" : "\u21E7");
            weight = 1.5f;
        } else if (tag.equals("backspace")) {
            key.setOnLongClickListener(new LongPressListener(this));
            key.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        longPressing = false;
                    }
                    return false;
                }
            });
            // wider next to the letters, like shift
            weight = letterKeys.isEmpty() ? 1f : 1.5f;
        } else if (tag.equals(" ")) {
            weight = 3f;
        }
        if (tag.isEmpty()) {
            key.setBackgroundColor(Color.TRANSPARENT);
        } else if (inputView.buttonPress) {
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFB0B4BC));
            background.addState(new int[0], new ColorDrawable(Color.WHITE));
            key.setBackground(background);
        } else {
            key.setBackgroundColor(Color.WHITE);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight);
        int margin = dp(2);
        params.setMargins(margin, margin, margin, margin);
        key.setLayoutParams(params);
        return key;
    }

    private static String label(String tag) {
        switch (tag) {
            case "done":
                return "\u5B8C\u6210";
            case "backspace":
                return "\u232B";
            case "changeletter":
                return "ABC";
            case "changenumber":
                return "123";
            case "changespecial":
                return "#+=";
            case "left":
                return "\u2190";
            case "right":
                return "\u2192";
            case " ":
                return "\u7A7A\u683C";
            default:
                return tag;
        }
    }

    private static List<String> split(String keys) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            list.add(String.valueOf(keys.charAt(i)));
        }
        return list;
    }

    /** The activity's decor view, whose window token a popup can use; else the edit's root. */
    private View anchorView() {
        Context context = inputView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            View decor = ((Activity) context).getWindow().peekDecorView();
            if (decor != null && decor.getWindowToken() != null) {
                return decor;
            }
        }
        return inputView.getRootView();
    }

    /** Scrolls the edit's scroll view so the edit stays above the keyboard. */
    private void scrollIntoView(View anchor) {
        View scrollView = inputView.scrollView;
        if (scrollView == null) {
            return;
        }
        int keyboardTop = anchor.getHeight() - keyboardHeight(anchor);
        int[] location = new int[2];
        inputView.getLocationInWindow(location);
        int overlap = location[1] + inputView.getHeight() - keyboardTop;
        if (overlap > 0) {
            int before = scrollView.getScrollY();
            scrollView.scrollBy(0, overlap);
            scrolled = scrollView.getScrollY() - before;
        }
    }

    private int keyboardHeight(View anchor) {
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return content.getMeasuredHeight();
    }

    /** Moves the raised window up by dy (down for a negative dy); it shows at the bottom. */
    private void moveWindow(int dy) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) raisedWindow.getLayoutParams();
        params.y += dy;
        ((WindowManager) inputView.getContext().getSystemService(Context.WINDOW_SERVICE))
                .updateViewLayout(raisedWindow, params);
    }

    private int dp(int value) {
        return Math.round(value * inputView.getResources().getDisplayMetrics().density);
    }
}
