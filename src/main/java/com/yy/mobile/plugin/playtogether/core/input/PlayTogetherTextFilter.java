/*
 * Declares a check that reports whether the text in a StringBuilder is valid.
 */
package com.yy.mobile.plugin.playtogether.core.input;

import com.garvato.core.IBaseCore;

public interface PlayTogetherTextFilter extends IBaseCore {
    boolean isValidText(StringBuilder builder);
}
