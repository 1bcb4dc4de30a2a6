/*
 * Indents text passed to the character-array write: output is cut at each newline, and the prefix
 * is emitted before each line's first characters. A flag carried across calls marks line starts,
 * so a line built from several writes is prefixed only once.
 */
package com.ss.android.download.util;

import java.io.PrintWriter;
import java.io.Writer;

public final class IndentPrintWriter extends PrintWriter {
    /**
     * Filled from prefix on first use and then reused, so later edits to prefix are ignored until
     * this is set back to null.
     */
    public char[] cachedChars;
    private int column;
    public StringBuilder prefix;
    private boolean atLineStart = true;
    public final String name;

    public IndentPrintWriter(Writer out, String name) {
        super(out);
        this.prefix = new StringBuilder();
        this.name = name;
    }

    public final void printKeyValue(String key, Object value) {
        print(key + "=" + value + " ");
    }

    // Writes the text line by line, putting the prefix in front of each new line.
    @Override
    public final void write(char[] buf, int offset, int count) {
        this.prefix.length();
        int i = offset;
        int lastI = offset;
        int end = i + count;
        while (i < end) {
            char c = buf[i];
            i++;
            this.column++;
            if (c == '\n') {
                writePrefix();
                super.write(buf, lastI, i - lastI);
                this.atLineStart = true;
                this.column = 0;
                lastI = i;
            }
        }
        // A trailing part without a newline leaves atLineStart false, so the next write continues
        // this line without a prefix.
        if (lastI != i) {
            writePrefix();
            super.write(buf, lastI, i - lastI);
        }
    }

    private void writePrefix() {
        if (this.atLineStart) {
            this.atLineStart = false;
            if (this.prefix.length() != 0) {
                if (this.cachedChars == null) {
                    this.cachedChars = this.prefix.toString().toCharArray();
                }
                super.write(this.cachedChars, 0, this.cachedChars.length);
            }
        }
    }
}
