package cn.dalrelia;

/**
 * Settings a DalreLiaKeyboard reads from its edit; values are Boolean except MAX_LENGTH (Integer).
 */
enum KeyboardSetting {
    /** A second view (textView) mirrors the input; when false textView is the edit itself. */
    IS_NEED_TEXTVIEW,
    /** Maximum number of characters in textView. */
    MAX_LENGTH,
    /** The edit shows '*' and keeps the typed text hidden. */
    IS_ENCRYPT,
    /** An encrypted character shows briefly before it is masked. */
    IS_PASSWORD_NEED_SHOW,
    /** A touch outside the keyboard hides it. */
    IS_WATCH_OUTSIDE
}
