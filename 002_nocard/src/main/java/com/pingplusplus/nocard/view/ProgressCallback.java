/*
 * Declares one callback that receives progress as a float.
 */
package com.pingplusplus.nocard.view;

public interface ProgressCallback {
    public void onProgress(float progress);
}
