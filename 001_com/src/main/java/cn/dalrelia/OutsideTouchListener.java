/*
 * Hides the keyboard when a touch lands outside the window and IS_WATCH_OUTSIDE is set.
 */
package cn.dalrelia;

import android.view.MotionEvent;
import android.view.View;

final class OutsideTouchListener
  implements View.OnTouchListener
{
  private DalreLiaKeyboard keyboard;

  OutsideTouchListener(DalreLiaKeyboard paramDalreLiaKeyboard)
  {
    this.keyboard = paramDalreLiaKeyboard;
  }

  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    default:
      return false;
    case MotionEvent.ACTION_OUTSIDE:
    }
    if (((Boolean)this.keyboard.getSetting(KeyboardSetting.IS_WATCH_OUTSIDE)).booleanValue())
      this.keyboard.hideKeyboard();
    // Returning false in every case leaves the event unconsumed, so other handlers still see it.
    return false;
  }
}
