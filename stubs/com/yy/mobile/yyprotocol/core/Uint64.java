// Stand-in for the host app's Uint64: an unsigned 64-bit value, kept in a long's bits.
package com.yy.mobile.yyprotocol.core;

public class Uint64 {
    private final long value;

    public Uint64(long value) {
        this.value = value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
