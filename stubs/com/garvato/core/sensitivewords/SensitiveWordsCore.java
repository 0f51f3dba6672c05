// Stand-in for the host app's sensitive-words core, on a small list of words.
package com.garvato.core.sensitivewords;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SensitiveWordsCore implements ISensitiveWordsCore {
    private static final List<String> WORDS = Arrays.asList("赌博", "毒品", "色情", "代练", "fuck");

    @Override
    public boolean containHighSensitiveWord(String text) {
        for (String word : WORDS) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(word)) {
                return true;
            }
        }
        return false;
    }
}
