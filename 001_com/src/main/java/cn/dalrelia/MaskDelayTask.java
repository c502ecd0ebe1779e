/*
 * Posted by MaskDelayThread after its delay, it calls maskLast on the keyboard's textView on the
 * handler's thread.
 */
package cn.dalrelia;

final class MaskDelayTask
  implements Runnable
{
  private MaskDelayThread thread;

  MaskDelayTask(MaskDelayThread paramMaskDelayThread)
  {
    this.thread = paramMaskDelayThread;
  }

  public final void run()
  {
    this.thread.clickListener.keyboard.textView.maskLast();
  }
}
