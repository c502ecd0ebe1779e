package cn.dalrelia;

/**
 * One repeat of the held backspace key, run on the keyboard's handler.
 */
final class LongPressRepeatTask implements Runnable {
    private final LongPressRepeatThread thread;

    LongPressRepeatTask(LongPressRepeatThread thread) {
        this.thread = thread;
    }

    /**
     * Deletes one character as the backspace key does; does nothing once the key is released.
     */
    public void run() {
        DalreLiaKeyboard keyboard = thread.longPressListener.keyboard;
        if (!keyboard.longPressing) {
            return;
        }
        keyboard.handleBackspace();
        keyboard.inputView.deleteChar();
        if (((Boolean) keyboard.getSetting(KeyboardSetting.IS_NEED_TEXTVIEW)).booleanValue()) {
            keyboard.textView.deleteChar();
        }
        DalreLiaEdit.synKeyboardInput("backspace");
    }
}
