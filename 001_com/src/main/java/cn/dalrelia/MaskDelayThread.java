/*
 * Waits 500 ms on its own thread, then posts a MaskDelayTask to the keyboard's handler so textView
 * masking runs there; if interrupted while sleeping, it posts nothing.
 */
package cn.dalrelia;

final class MaskDelayThread extends Thread
{
  KeyClickListener clickListener;

  MaskDelayThread(KeyClickListener paramKeyClickListener)
  {
    this.clickListener = paramKeyClickListener;
  }

  public final void run()
  {
    try
    {
      sleep(500L);
      MaskDelayTask localMaskDelayTask = new MaskDelayTask(this);
      this.clickListener.keyboard.handler.post(localMaskDelayTask);
      return;
    }
    catch (InterruptedException localInterruptedException)
    {
      localInterruptedException.printStackTrace();
    }
  }
}
