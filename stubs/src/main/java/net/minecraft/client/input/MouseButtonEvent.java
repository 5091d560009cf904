// Stand-in for the game's MouseButtonEvent: a mouse button pressed at a place on the screen.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
