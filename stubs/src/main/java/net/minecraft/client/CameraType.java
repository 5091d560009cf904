// Stand-in for the game's CameraType: where the camera sits; the stand-in game has only the player's eyes.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON;

    public boolean isFirstPerson() {
        return this == FIRST_PERSON;
    }
}
