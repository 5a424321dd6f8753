/*
 * Reads a block of little-endian 16-bit text from a resource, keeping the characters between two
 * closing tags of a chosen name, then lays it out into lines and pages and paints one page. load
 * must run before drawPage or paintLines, because those read the line and page arrays that
 * layoutText fills. Layout reads backslash escapes for line and page breaks, and in character-wrap
 * mode \s stores the current page in GameCanvas.choicePage. Default painting sets
 * GameCanvas.speaker from a marker letter at the start of each line, mode 3 centres lines, and
 * mode 4 scrolls all lines upward one pixel per paint.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    /**
     * Indexed by the tag passed to load; tags 1 to 5 also get the caller's suffix appended to form
     * the tag name.
     */
    public static final char[][] tagPrefixes = new char[][]{
        {'H'},
        {'A'},
        {'S'},
        {'P'},
        {'E'},
        {'D'},
        {'I'},
        {'G'},
        {'C'},
        {'U'}
    };
    // Escape letters after a backslash: \n ends a line, \p starts a new page, \s marks the final page
    public static final char[] escapeChars = new char[]{'n', 'p', 's'};
    /**
     * The captured text, with '\n' and '\r' already removed, so line breaks come only from escapes
     * and wrapping.
     */
    private char[] text;
    /**
     * lineCount holds the number of laid-out lines and pageCount the number of pages, as set at
     * the end of layoutText.
     */
    private int textLength,
                pageCount,
                lineCount,
                contentHeight;
    private byte pageBreakCount;
    /**
     * Set by layoutText: the wrap and centring width, and the page and scroll window height.
     */
    private int lineWidth;
    private int viewHeight;
    /**
     * Per-line start and end offsets into text, with the end exclusive, so a line is drawn as end
     * - start characters.
     */
    private int[] lineStarts;
    private int[] lineEnds;
    /**
     * pageStarts holds the 1-based line number opening each page, and paragraphStarts the 1-based
     * page number opening each paragraph.
     */
    private int[] pageStarts;
    private int[] paragraphStarts;
    /**
     * Pixel distance between line tops: the line height plus 3.
     */
    private int lineSpacing;
    private int mode;
    /**
     * Scroll offset in pixels for mode 4, advanced by paintLines.
     */
    private int scrollPos;
    private int wrapMode;

    /**
     * wrapMode 0 wraps at any character; any other value wraps at spaces. A line height of 12
     * gives a spacing of 15.
     */
    public TextPager(int lineHeight, int wrapMode) {
        this.pageBreakCount = 0;
        this.lineSpacing = lineHeight + 3;
        this.wrapMode = wrapMode;
    }

    public final boolean isScrolledToEnd() {
        // contentHeight already includes 10, so with 10 lines at spacing 15 and an 80-pixel view
        // this turns true once scrollPos exceeds 160 + 80 - 10 = 230.
        return this.scrollPos > this.contentHeight + this.viewHeight - 10;
    }

    public final void resetScroll() {
        this.scrollPos = 0;
    }

    public final boolean isBeyondLastPage(int page) {
        // Compared against the page count, so with 3 pages page 4 is beyond.
        return page > this.pageCount;
    }

    /**
     * The mode is stored, so later direct paintLines calls keep using it.
     */
    public final void drawPage(Graphics graphics, int page, int x, int y, int mode) {
        this.mode = mode;
        this.paintLines(graphics, page, x, y);
    }

    public final void paintLines(Graphics graphics, int page, int x, int y) {
        int lineX = x;
        int lineY = y;
        int length = 0;
        int start = 0;
        int end = 0;
        char[] chars = this.text;
        // Pages are 1-based and pageStarts holds 1-based line numbers, hence the - 1 when indexing
        // the line arrays. The last page runs to lineCount; any other page stops one line before
        // the next page starts.
        int line = this.pageStarts[page - 1];
        int lastLine = page < this.pageCount ? this.pageStarts[page] - 1 : this.lineCount;
        Font font = graphics.getFont();
        switch (this.mode) {
            case 3: {
                // Centered lines of one page
                do {
                    start = this.lineStarts[line - 1];
                    if ((length = this.lineEnds[line - 1] - start) != 0) {
                        // Centred: a 100-pixel line in a 160-pixel width starts 30
                        // pixels in.
                        graphics.drawChars(chars, start, length, x + (this.lineWidth - font.charsWidth(chars, start, length)) / 2, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    lineY += this.lineSpacing;
                } while (line++ < lastLine);
                break;
            }
            case 4: {
                // Centered text scrolling upwards through the view
                int scrollLine = this.pageStarts[0];
                int lastScrollLine = this.lineCount;
                end = y + this.viewHeight;
                // Each paint moves the text up one pixel; once scrollPos leaves 0 to contentHeight
                // + viewHeight it restarts at one line spacing, so the text scrolls in again from
                // the bottom.
                this.scrollPos = this.scrollPos >= 0 && this.scrollPos <= this.contentHeight + this.viewHeight ? this.scrollPos + 1 : this.lineSpacing;
                lineY = end - this.scrollPos;
                graphics.setClip(x, y, this.lineWidth, this.viewHeight);
                do {
                    start = this.lineStarts[scrollLine - 1];
                    // Only lines whose top lies between one spacing above the view and the view
                    // bottom are drawn; the clip trims the rest.
                    if ((length = this.lineEnds[scrollLine - 1] - start) != 0 && lineY > y - this.lineSpacing && lineY < end) {
                        graphics.drawChars(chars, start, length, x + (this.lineWidth - font.charsWidth(chars, start, length)) / 2, lineY, Graphics.TOP | Graphics.LEFT);
                    }
                    lineY += this.lineSpacing;
                } while (scrollLine++ < lastScrollLine);
                break;
            }
            default: {
                do {
                    start = this.lineStarts[line - 1];
                    if ((length = this.lineEnds[line - 1] - start) != 0) {
                        // A leading marker letter selects the stage and is not drawn
                        switch (chars[start]) {
                            case 'e': {
                                GameCanvas.speaker = 0;
                                break;
                            }
                            case 'h': {
                                GameCanvas.speaker = 1;
                                break;
                            }
                            case 'l': {
                                GameCanvas.speaker = 2;
                                break;
                            }
                            case 'z': {
                                GameCanvas.speaker = 3;
                                break;
                            }
                            case 'm': {
                                // A line with no marker letter leaves speaker at the value an
                                // earlier line set.
                                GameCanvas.speaker = -1;
                            }
                        }
                        // The marker letter is skipped by drawing from start + 1 with one
                        // character fewer.
                        if (chars[start] == 'e' || chars[start] == 'l' || chars[start] == 'z' || chars[start] == 'h' || chars[start] == 'm') {
                            graphics.drawChars(chars, start + 1, length - 1, lineX, lineY, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawChars(chars, start, length, lineX, lineY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    lineY += this.lineSpacing;
                } while (line++ < lastLine);
            }
        }
    }

    /**
     * Fills the line, page and paragraph arrays from text. Its buffers hold at most 100 lines, 30
     * pages and 100 paragraphs; more throws ArrayIndexOutOfBoundsException.
     */
    private void layoutText(Font font, int mode, int width, int height) {
        if (this.text == null) {
            throw new NullPointerException();
        }
        this.lineWidth = width;
        this.viewHeight = height;
        char[] chars = this.text;
        this.mode = mode;
        int[] lineStartBuf = new int[100];
        int[] lineEndBuf = new int[100];
        int[] pageStartBuf = new int[30];
        int[] paragraphStartBuf = new int[100];
        int lines = 0;
        int pages = 0;
        int pos = 0;
        int paragraphs = 0;
        int usedWidth = 0;
        // Starting at the full height forces the first line to open a page.
        int pageY = height;
        int length = this.textLength;
        boolean escaped = false;
        boolean newParagraph = true;
        if (this.wrapMode != 0) {
            // Wrap at word boundaries
            int nextStart = 0;
            int lineEnd = 0;
            int wordWidth = 0;
            while (pos < length) {
                lineStartBuf[lines++] = nextStart;
                // With height 60 and spacing 15, pageY goes 12, 27, 42, 57 and then 72 after the
                // fourth line, so the fifth line opens a new page.
                if (pageY >= height) {
                    pageStartBuf[pages++] = lines;
                    pageY = this.lineSpacing - 3;
                    if (newParagraph) {
                        // Records the page number at the text start and after each \p.
                        paragraphStartBuf[paragraphs++] = pages;
                        newParagraph = false;
                    }
                }
                while (pos < length) {
                    char ch;
                    if ((ch = chars[pos++]) == '\\') {
                        char next;
                        if ((next = chars[pos]) == TextPager.escapeChars[0]) {
                            ++pos;
                            escaped = true;
                            nextStart = pos;
                            // The line ends at the backslash, so "\n" is not drawn, and the next
                            // line starts just after the escape.
                            lineEnd = pos - 2;
                            usedWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }
                        if (next == TextPager.escapeChars[1]) {
                            ++pos;
                            // Setting pageY to the height makes the next line open a new page and
                            // a new paragraph.
                            pageY = height;
                            escaped = true;
                            newParagraph = true;
                            nextStart = pos;
                            lineEnd = pos - 2;
                            usedWidth = wordWidth;
                            wordWidth = 0;
                            break;
                        }
                    } else if (ch == ' ' || pos >= length) {
                        if (usedWidth + wordWidth > width) {
                            usedWidth = wordWidth;
                            wordWidth = 0;
                            --pos;
                            break;
                        }
                        // The word fits: the next line would begin after this space, and the line
                        // ends just before it.
                        usedWidth += wordWidth;
                        wordWidth = 0;
                        nextStart = pos;
                        lineEnd = pos - 1;
                    }
                    // Measures the next character, clamped to the last index at the end of text.
                    wordWidth += font.charWidth(chars[pos < length ? pos : length - 1]);
                }
                // Without an escape, the final line runs to the end of text.
                if (pos >= length && !escaped) {
                    lineEnd = length;
                }
                escaped = false;
                lineEndBuf[lines - 1] = lineEnd;
                pageY += this.lineSpacing;
            }
        } else {
            // Wrap at any character
            while (pos < length) {
                lineStartBuf[lines++] = pos;
                if (pageY >= height) {
                    pageStartBuf[pages++] = lines;
                    pageY = this.lineSpacing - 3;
                    if (newParagraph) {
                        paragraphStartBuf[paragraphs++] = pages;
                        newParagraph = false;
                    }
                }
                // Characters are taken while the measured width stays under the line width,
                // starting from the first character's width.
                for (int lineWidthSoFar = font.charWidth(chars[pos]); lineWidthSoFar < width && pos < length; lineWidthSoFar += font.charWidth(chars[pos < length ? pos : length - 1])) {
                    char ch;
                    if ((ch = chars[pos++]) == '\\') {
                        char next;
                        if ((next = chars[pos]) == TextPager.escapeChars[0]) {
                            ++pos;
                            escaped = true;
                            break;
                        }
                        if (next == TextPager.escapeChars[1]) {
                            ++pos;
                            // pageBreakCount counts page escapes in this mode.
                            ++this.pageBreakCount;
                            escaped = true;
                            pageY = height;
                            newParagraph = true;
                            break;
                        }
                        if (next == TextPager.escapeChars[2]) {
                            // pages is the 1-based number of the page holding this line, so \s on
                            // the second page stores 2.
                            GameCanvas.choicePage = (byte)pages;
                            ++pos;
                            escaped = true;
                            break;
                        }
                    }
                }
                // An escape ends the line before its two characters.
                lineEndBuf[lines - 1] = escaped ? pos - 2 : pos;
                escaped = false;
                pageY += this.lineSpacing;
            }
        }
        // Trims each buffer to its used length, so the array lengths equal lineCount, pageCount
        // and the paragraph count.
        this.lineStarts = new int[lines];
        System.arraycopy(lineStartBuf, 0, this.lineStarts, 0, lines);
        this.lineEnds = new int[lines];
        System.arraycopy(lineEndBuf, 0, this.lineEnds, 0, lines);
        this.pageStarts = new int[pages];
        System.arraycopy(pageStartBuf, 0, this.pageStarts, 0, pages);
        this.paragraphStarts = new int[paragraphs];
        System.arraycopy(paragraphStartBuf, 0, this.paragraphStarts, 0, paragraphs);
        this.lineCount = lines;
        this.pageCount = pages;
        // With 10 lines at spacing 15 this is 160 pixels.
        this.contentHeight = this.lineSpacing * lines + 10;
    }

    /**
     * Loads the tagged text, then lays it out; layout relies on text and textLength set by
     * loadText. Also sets GameCanvas.upperSelected to true.
     */
    public final void load(String path, int tag, String suffix, Font font, int mode, int width, int height) {
        // Reset before loading, because layout may set choicePage and counts page escapes in
        // pageBreakCount.
        GameCanvas.choicePage = 0;
        GameCanvas.upperSelected = true;
        this.pageBreakCount = 0;
        this.loadText(path, tag, suffix);
        this.layoutText(font, mode, width, height);
    }

    private void loadText(String path, int tag, String suffix) {
        try {
            // "a".getClass() is String.class, so relative paths resolve against its package; the
            // path is expected to be absolute.
            DataInputStream stream = new DataInputStream("a".getClass().getResourceAsStream(path));
            // tag indexes tagPrefixes, so it must be from 0 to 9.
            int prefixLength = TextPager.tagPrefixes[tag].length;
            int tagLength = 0;
            char[] tagName = null;
            // Tags 1 to 5 take prefix plus suffix: tag 2 with suffix "3" looks for "S3". Other
            // tags match the prefix alone.
            if (tag == 5 || tag == 4 || tag == 3 || tag == 1 || tag == 2) {
                tagLength = prefixLength + suffix.length();
                char[] combined = new char[tagLength];
                System.arraycopy(TextPager.tagPrefixes[tag], 0, combined, 0, prefixLength);
                char[] suffixChars = suffix.toCharArray();
                System.arraycopy(suffixChars, 0, combined, prefixLength, suffixChars.length);
                tagName = combined;
            } else {
                tagLength = prefixLength;
                tagName = new char[prefixLength];
                System.arraycopy(TextPager.tagPrefixes[tag], 0, tagName, 0, prefixLength);
            }
            // Holds a closing tag name plus its '>', so names up to 9 characters fit.
            char[] closingTag = new char[10];
            // Captured text is limited to 1024 characters; more throws
            // ArrayIndexOutOfBoundsException.
            char[] buffer = new char[1024];
            int tagPos = 0;
            int count = 0;
            boolean inside = false;
            boolean done = false;
            boolean started = false;
            // Skip the leading byte order mark
            TextPager.readChar(stream);
            try {
                // Collect the text between two closing tags of the requested name
                while (true) {
                    char ch;
                    if ((ch = TextPager.readChar(stream)) == '\n' || ch == '\r') continue;
                    // Only closing tags are recognised. After a '<' not followed by '/', the '<'
                    // is dropped and the next character is handled as text below.
                    if (ch == '<') {
                        if ((ch = TextPager.readChar(stream)) == '/') {
                            do {
                                closingTag[tagPos++] = TextPager.readChar(stream);
                            } while (closingTag[tagPos - 1] != '>');
                            // tagPos drops the '>' from the count; a name of matching length is
                            // then compared character by character, and any mismatch clears
                            // tagPos.
                            if (--tagPos == tagLength) {
                                for (int k = 0; k < tagPos; ++k) {
                                    if (closingTag[k] == tagName[k]) continue;
                                    tagPos = 0;
                                    break;
                                }
                                if (tagPos != 0) {
                                    // The first matching closing tag starts capture and the second
                                    // ends it, so the text lies between two identical closing
                                    // tags.
                                    if (inside) {
                                        done = true;
                                    } else {
                                        inside = true;
                                    }
                                }
                            }
                            tagPos = 0;
                        }
                    } else if (inside) {
                        // started is set only by an ordinary character after the opening tag, so
                        // the '/' still in ch after that tag is not stored.
                        started = true;
                    }
                    if (!inside || !started) continue;
                    if (done) break;
                    buffer[count++] = ch;
                }
            } catch (EOFException eofException) {
                // End of the resource ends the scan
            }
            stream.close();
            this.text = null;
            this.textLength = count;
            this.text = new char[this.textLength];
            System.arraycopy(buffer, 0, this.text, 0, this.textLength);
            System.gc();
        } catch (IOException ioException) {
            // Any read failure is reported as IllegalArgumentException.
            throw new IllegalArgumentException();
        }
    }

    // Reads one little-endian 16-bit character
    private static char readChar(DataInputStream stream) throws IOException {
        int low = stream.read();
        int high = stream.read();
        if ((low | high) < 0) {
            throw new EOFException();
        }
        return (char)((high << 8) + low);
    }
}
