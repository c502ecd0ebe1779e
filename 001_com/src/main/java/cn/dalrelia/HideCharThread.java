/*
 * Waits 500 ms on its own thread, then posts a HideCharTask to the keyboard's handler so inputView
 * masking runs there; if interrupted while sleeping, it posts nothing.
 */
package cn.dalrelia;

final class HideCharThread extends Thread
{
  KeyClickListener clickListener;

  HideCharThread(KeyClickListener paramKeyClickListener)
  {
    this.clickListener = paramKeyClickListener;
  }

  public final void run()
  {
    try
    {
      sleep(500L);
      HideCharTask localHideCharTask = new HideCharTask(this);
      this.clickListener.keyboard.handler.post(localHideCharTask);
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }
}
