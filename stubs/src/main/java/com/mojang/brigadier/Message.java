// Stand-in for brigadier's Message: a text shown to the player, for example an error.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
