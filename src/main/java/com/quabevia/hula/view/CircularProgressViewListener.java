/*
 * Callbacks a circular progress view can send for reset, mode changes and progress updates.
 */
package com.quabevia.hula.view;

public interface CircularProgressViewListener {

    public void onAnimationReset();
    public void onModeChanged(boolean mode);
    public void onProgressUpdate(float rate);
    public void onProgressUpdateEnd(float progress);

}
