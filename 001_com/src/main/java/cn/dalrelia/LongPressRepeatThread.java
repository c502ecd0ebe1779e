/*
 * Background loop that, while the keyboard's longPressing flag stays true, posts a
 * LongPressRepeatTask to the keyboard's handler so each repeat runs on the handler's thread.
 */
package cn.dalrelia;

final class LongPressRepeatThread extends Thread
{
  LongPressListener longPressListener;

  LongPressRepeatThread(LongPressListener paramLongPressListener)
  {
    this.longPressListener = paramLongPressListener;
  }

  public final void run()
  {
    try
    {
      // repeat the key action every 100 ms while the key is held
      while (longPressListener.keyboard.longPressing)
      {
        LongPressRepeatTask localLongPressRepeatTask = new LongPressRepeatTask(this);
        longPressListener.keyboard.handler.post(localLongPressRepeatTask);
        sleep(100L);
      }
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      // An interrupt during the sleep ends the repeating.
      localInterruptedException.printStackTrace();
    }
  }
}
