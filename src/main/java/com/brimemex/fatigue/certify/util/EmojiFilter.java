package com.brimemex.fatigue.certify.util;

public class EmojiFilter {

    /**
     * True when the text holds a character outside the Basic Multilingual Plane (where emoji live)
     * or one of the BMP's symbol and dingbat blocks.
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); ) {
            int codePoint = source.codePointAt(i);
            if (codePoint > 0xFFFF || (codePoint >= 0x2600 && codePoint <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }
}
