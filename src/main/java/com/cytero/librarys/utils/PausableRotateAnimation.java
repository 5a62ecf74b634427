/*
 * A RotateAnimation that can freeze partway through. While paused, each frame moves the start time
 * forward so the elapsed time stays the same; after resume, rotation continues from that angle.
 */
package com.cytero.librarys.utils;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class PausableRotateAnimation extends RotateAnimation {
    /**
     * Elapsed milliseconds recorded on the first frame after pause; -1 means nothing has been
     * recorded yet.
     */
    private long elapsedAtPause = -1;
    private boolean paused;

    public PausableRotateAnimation(float fromDegrees, float toDegrees, int pivotXType,
                                   float pivotXValue, int pivotYType, float pivotYValue) {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (paused) {
            if (elapsedAtPause < 0) {
                elapsedAtPause = currentTime - getStartTime();
            }
            // Example: paused 500 ms into the run, a frame at time 2000 sets the start to 1500, so
            // elapsed time stays at 500 and the angle does not change.
            setStartTime(currentTime - elapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        elapsedAtPause = -1;
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPause() {
        return paused;
    }
}
