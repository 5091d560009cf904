// Stand-in for the game's FormattedCharSequence: styled text in display order, here the order it is written in.
package net.minecraft.util;

import net.minecraft.network.chat.FormattedText;

public interface FormattedCharSequence {

    FormattedText text();
}
