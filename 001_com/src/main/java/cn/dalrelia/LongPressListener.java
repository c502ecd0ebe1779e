/*
 * Sets the keyboard's longPressing flag and starts a LongPressRepeatThread that repeats while the
 * flag stays set.
 */
package cn.dalrelia;

import android.view.View;

final class LongPressListener
  implements View.OnLongClickListener
{
  DalreLiaKeyboard keyboard;

  LongPressListener(DalreLiaKeyboard paramDalreLiaKeyboard)
  {
    this.keyboard = paramDalreLiaKeyboard;
  }

  public final boolean onLongClick(View paramView)
  {
    this.keyboard.longPressing = true;
    LongPressRepeatThread localLongPressRepeatThread = new LongPressRepeatThread(this);
    localLongPressRepeatThread.start();
    // Returning false leaves the long click unconsumed, so the tap's normal click still fires.
    return false;
  }
}
