// Stand-in for the game's Axis: a rotation about one axis, by degrees.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis YP = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(final float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
