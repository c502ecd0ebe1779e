/*
 * Handles each key tap by the String tag on the tapped view: control tags act on the shared
 * DalreLiaKeyboard, and any other non-empty tag is a character that, if accepted, goes to
 * inputView and, per settings, to textView and DalreLiaEdit, masked with "*" when IS_ENCRYPT is
 * set.
 */
package cn.dalrelia;

import android.view.View;

final class KeyClickListener
  implements View.OnClickListener
{
  DalreLiaKeyboard keyboard;

  KeyClickListener(DalreLiaKeyboard paramDalreLiaKeyboard)
  {
    this.keyboard = paramDalreLiaKeyboard;
  }

  public final void onClick(View paramView)
  {
    String str1 = (String)paramView.getTag();
    if (str1.equals("done"))
    {
      this.keyboard.hideKeyboard();
      return;
    }
    // An empty tag is a blank key and returns before the shift reset.
    if (str1.equals(""))
      return;
    if (str1.equals("backspace"))
    {
      keyboard.handleBackspace();
      keyboard.inputView.deleteChar();
      if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_NEED_TEXTVIEW)).booleanValue())
        keyboard.textView.deleteChar();
      DalreLiaEdit.synKeyboardInput(str1);
      return;
    }
    if (str1.equals("shift"))
    {
      // Outside lock mode, shift toggles the case and the one-shot flag; returning skips the reset
      // at the end, so the flag waits for the next character.
      if (!keyboard.shiftLockMode)
      {
        keyboard.switchLetterCase();
        keyboard.shiftOnce = (!keyboard.shiftOnce);
        return;
      }
      // In lock mode, starting from shiftOnce and capsLocked both false, a press sets both true
      // without changing case; the next press switches case, leaving shiftOnce true and capsLocked
      // false.
      keyboard.shiftOnce = (!keyboard.shiftOnce);
      keyboard.updateShiftKey();
      if (keyboard.capsLocked)
      {
        keyboard.switchLetterCase();
        keyboard.shiftOnce = (!keyboard.shiftOnce);
      }
      keyboard.capsLocked = (!keyboard.capsLocked);
      return;
    }
    if ((str1.equals("changeletter")) || (str1.equals("changenumber")) || (str1.equals("changespecial")))
    {
      keyboard.changeKeyboard(str1);
      return;
    }
    if (str1.equals("left"))
    {
      keyboard.textView.moveLeft();
      return;
    }
    if (str1.equals("right"))
    {
      keyboard.textView.moveRight();
      return;
    }
    // A tap is accepted only while textView is shorter than MAX_LENGTH and isInputAllowed agrees;
    // a dropped tap still reaches the shift reset below.
    if ((keyboard.textView.getText().length() < ((Integer)keyboard.getSetting(KeyboardSetting.MAX_LENGTH)).intValue()) && (keyboard.isInputAllowed(str1)))
    {
      if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_ENCRYPT)).booleanValue())
      {
        keyboard.appendEncrypted(str1);
        if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_NEED_TEXTVIEW)).booleanValue())
        {
          if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_PASSWORD_NEED_SHOW)).booleanValue())
          {
            // The plain character shows in textView until MaskDelayThread masks it 500 ms later,
            // while inputView gets "*" at once; stopMaskThread is called before maskThread is
            // replaced.
            keyboard.stopMaskThread();
            keyboard.textView.append(str1);
            keyboard.maskThread = new MaskDelayThread(this);
            keyboard.maskThread.start();
            keyboard.inputView.append("*");
          }
          else
          {
            keyboard.textView.append("*");
            keyboard.inputView.append("*");
            DalreLiaEdit.synKeyboardInput("*");
          }
        }
        else if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_PASSWORD_NEED_SHOW)).booleanValue())
        {
          keyboard.stopMaskThread();
          keyboard.inputView.append(str1);
          keyboard.maskThread = new HideCharThread(this);
          keyboard.maskThread.start();
        }
        else
        {
          keyboard.inputView.append("*");
        }
      }
      else
      {
        if (((Boolean)keyboard.getSetting(KeyboardSetting.IS_NEED_TEXTVIEW)).booleanValue())
          keyboard.textView.append(str1);
        keyboard.inputView.append(str1);
        DalreLiaEdit.synKeyboardInput(str1);
      }
    }
    // a single shift press only applies to the next character
    if (keyboard.shiftOnce)
    {
      keyboard.shiftOnce = false;
      keyboard.switchLetterCase();
    }
  }
}
