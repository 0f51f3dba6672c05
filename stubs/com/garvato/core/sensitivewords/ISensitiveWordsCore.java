// Stand-in for the host app's ISensitiveWordsCore: checks user text against the host's list of
// highly sensitive words.
package com.garvato.core.sensitivewords;

public interface ISensitiveWordsCore {
    boolean containHighSensitiveWord(String text);
}
