package org.belnedex.dsurround.effects.actors;

/**
 * The course an actor follows, as a function of its age.
 */
public interface ActorPath {

    /**
     * Ticks this course lasts.
     */
    int lifetime();

    /**
     * Horizontal offset from the spawn point at an age.
     */
    double x(float age);

    /**
     * Offset along the other horizontal axis from the spawn point at an age.
     */
    double z(float age);
}
