// Stand-in for android.view.animation.interpolator.SineInOut70 of the Samsung framework: a sine
// ease-in-out curve, slow at both ends and fastest in the middle.
package android.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SineInOut70 implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return (float) ((1 - Math.cos(Math.PI * input)) / 2);
    }
}
