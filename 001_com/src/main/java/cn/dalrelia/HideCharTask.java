/*
 * Posted by HideCharThread after its delay, it calls maskLast on the keyboard's inputView on the
 * handler's thread.
 */
package cn.dalrelia;

final class HideCharTask
  implements Runnable
{
  private HideCharThread thread;

  HideCharTask(HideCharThread paramHideCharThread)
  {
    this.thread = paramHideCharThread;
  }

  public final void run()
  {
    this.thread.clickListener.keyboard.inputView.maskLast();
  }
}
