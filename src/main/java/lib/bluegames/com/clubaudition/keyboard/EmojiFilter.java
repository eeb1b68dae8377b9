package lib.bluegames.com.clubaudition.keyboard;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from what is typed or pasted: characters outside the Basic Multilingual Plane
 * (surrogate pairs) and "other symbol" characters such as ☺. Letters, digits, punctuation and
 * spaces stay.
 */
public class EmojiFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; ++i) {
            char c = source.charAt(i);
            if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL)
                kept.append(c);
        }
        // null keeps the source as it is, spans included.
        return kept.length() == end - start ? null : kept;
    }
}
