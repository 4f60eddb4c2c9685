package com.samsung.everglades.video.myvideo.common;

/**
 * Tells whether a text holds an emoji (pictographs, emoticons, dingbats and the other symbol code
 * points emoji keyboards insert).
 */
public class EmojiList {

    public static boolean hasEmojiString(CharSequence text) {
        if (text == null) {
            return false;
        }
        String s = text.toString();
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        if (cp >= 0x1F000 && cp <= 0x1FAFF) {
            return true;
        }
        if (cp >= 0x2600 && cp <= 0x27BF) {
            return true;
        }
        return cp == 0x200D || cp == 0xFE0F || cp == 0x20E3
                || (Character.isSupplementaryCodePoint(cp)
                        && Character.getType(cp) == Character.OTHER_SYMBOL);
    }
}
