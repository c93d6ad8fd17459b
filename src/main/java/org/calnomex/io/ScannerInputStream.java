/*
 * Splits character input into tokens, keeping one character of lookahead in ch. Each scan skips
 * spaces, tabs, line breaks and # comments, counting line breaks in ln with \r\n as one. It then
 * sets tok to INTEGER with intValue, to IDENTIFIER or STRING with strValue, to EOF, or to the code
 * of any other single char. Every constructor reads the first char and scans, so tok already holds
 * the first token. Parsers check tok and move on with expect and next, while scanHexByte reads raw
 * hex pairs from the lookahead without tokenizing.
 */
package org.calnomex.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ScannerInputStream extends FastInputStream {
    /**
     * Token kinds are negative, so they stay apart from single-char tokens, which carry the char's
     * code.
     */
    public final static int EOF = -1;
    public final static int INTEGER = -2;
    public final static int IDENTIFIER = -3;
    public final static int STRING = -4;

    /**
     * tok is the current token; ln is the current line, starting at 1.
     */
    public int tok, ln;
    /**
     * intValue and strValue hold the value of the last INTEGER, or IDENTIFIER or STRING, token;
     * other tokens leave them as they are.
     */
    public long intValue;
    public String strValue;

    /**
     * The char just after the current token; scan starts from it.
     */
    int ch;

    /**
     * Shared by strings and identifiers and doubled when full, so it keeps its largest size.
     */
    private char[] tokenBuf = new char[32];

    public ScannerInputStream(String path) throws IOException {
        super(path);
        ln = 1;
        ch = read();
        scan();
    }

    public ScannerInputStream(File file) throws IOException {
        super(file);
        ln = 1;
        ch = read();
        scan();
    }

    public ScannerInputStream(InputStream in) {
        super(in);
        ln = 1;
        ch = read();
        scan();
    }

    public int scan() {
        // Works on a local copy and stores it back into this.ch before each return.
        int ch = this.ch;
        while (true) {
            switch (ch) {
                case '\n':
                    ln += 1;
                    ch = read();
                    continue;

                case '\r':
                    // \r\n counts as one line break.
                    ln += 1;
                    ch = read();
                    if (ch == '\n') {
                        ch = read();
                    }
                    continue;

                case ' ':
                case '\t':
                    ch = read();
                    continue;

                case '#':
                    // A comment runs up to the line break, which is left for the next round of the
                    // loop so it is counted.
                    for (ch = read(); ch != '\n' && ch != '\r' && ch != EOF; ch = read()) {
                    }
                    continue;

                case EOF:
                    tok = EOF;
                    this.ch = ch;
                    return EOF;

                case '"':
                    {
                        // Example: a quoted a, backslash, t, b gives strValue a, tab, b, with n =
                        // 3.
                        int n = 0;
                        ch = read();
                        // A string with no closing quote ends at end of input with what was read.
                        while (ch != EOF) {
                            if (ch == '"') {
                                ch = read();
                                break;
                            }
                            if (n == tokenBuf.length) {
                                char newbuf[] = new char[n*2];
                                System.arraycopy(tokenBuf, 0, newbuf, 0, n);
                                tokenBuf = newbuf;
                            }
                            // Each char is stored as its low byte; the switch below then fixes
                            // line breaks and escapes.
                            tokenBuf[n++] = (char)(ch & 0xFF);
                            switch (ch) {
                                case '\n':
                                    ln += 1;
                                    ch = read();
                                    continue;

                                case '\r':
                                    ln += 1;
                                    // A \r inside a string is stored as \n, and \r\n as a single
                                    // \n.
                                    tokenBuf[n-1] = '\n';
                                    ch = read();
                                    if (ch == '\n') {
                                        ch = read();
                                    }
                                    continue;

                                // For an escape, the stored backslash is overwritten by the char
                                // it stands for.
                                case '\\':
                                    ch = read();
                                    switch (ch) {
                                        case 'n':
                                            tokenBuf[n-1] = '\n';
                                            break;
                                        case 'r':
                                            tokenBuf[n-1] = '\r';
                                            break;
                                        case 't':
                                            tokenBuf[n-1] = '\t';
                                            break;
                                        case 'f':
                                            tokenBuf[n-1] = '\f';
                                            break;
                                        case '\\':
                                            tokenBuf[n-1] = '\\';
                                            break;
                                        case '"':
                                            tokenBuf[n-1] = '"';
                                            break;
                                        case '\'':
                                            tokenBuf[n-1] = '\'';
                                            break;
                                        case 'u':
                                            {
                                                // four hex digits, as the text format writes a char from 0xFF
                                                int code = 0;
                                                for (int k = 0; k < 4; k++) {
                                                    // Example: backslash u00e9 builds code 0xE9.
                                                    code = (code << 4) | Character.digit(read(), 16);
                                                }
                                                tokenBuf[n-1] = (char)code;
                                            }
                                            break;
                                        default:
                                            // an unknown escape stands for its char
                                            if (ch != EOF) {
                                                tokenBuf[n-1] = (char)ch;
                                            }
                                            break;
                                    }
                                    break;
                            }
                            // Reached after a plain char or an escape; a line break has already
                            // read its next char and continued.
                            ch = read();
                        }
                        strValue = new String(tokenBuf, 0, n);
                        this.ch = ch;
                        tok = STRING;
                        return STRING;
                    }

                case '-':
                    ch = read();
                    // A minus not followed by a digit is its own token.
                    if (ch < '0' || ch > '9') {
                        this.ch = ch;
                        tok = '-';
                        return '-';
                    }
                    intValue = ch - '0';
                    ch = read();
                    while (ch >= '0' && ch <= '9') {
                        intValue = intValue*10 + ch - '0';
                        ch = read();
                    }
                    // Digits are summed as a positive value, then negated: -42 gives 42, then -42.
                    intValue = -intValue;
                    this.ch = ch;
                    tok = INTEGER;
                    return INTEGER;

                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    {
                        // Decimal only. Leading zeros are ignored, and 12ab gives INTEGER 12 and
                        // then IDENTIFIER ab.
                        intValue = ch - '0';
                        ch = read();
                        while (ch >= '0' && ch <= '9') {
                            intValue = intValue*10 + ch - '0';
                            ch = read();
                        }
                        this.ch = ch;
                        tok = INTEGER;
                        return INTEGER;
                    }

                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'l':
                case 'm':
                case 'n':
                case 'o':
                case 'p':
                case 'q':
                case 'r':
                case 's':
                case 't':
                case 'u':
                case 'v':
                case 'w':
                case 'x':
                case 'y':
                case 'z':
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                case 'G':
                case 'H':
                case 'I':
                case 'J':
                case 'K':
                case 'L':
                case 'M':
                case 'N':
                case 'O':
                case 'P':
                case 'Q':
                case 'R':
                case 'S':
                case 'T':
                case 'U':
                case 'V':
                case 'W':
                case 'X':
                case 'Y':
                case 'Z':
                case '_':
                    {
                        // ASCII letters, digits and underscores only; the first char is a letter
                        // or underscore.
                        int n = 1;
                        tokenBuf[0] = (char)ch;
                        ch = read();
                        while ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') ||
                                (ch >= '0' && ch <= '9') || (ch == '_')) {
                            if(n == tokenBuf.length) {
                                char newbuf[] = new char[n*2];
                                System.arraycopy(tokenBuf, 0, newbuf, 0, n);
                                tokenBuf = newbuf;
                            }
                            tokenBuf[n++] = (char)ch;
                            ch = read();
                        }
                        strValue = new String(tokenBuf, 0, n);
                        this.ch = ch;
                        tok = IDENTIFIER;
                        return IDENTIFIER;
                    }

                default:
                    // Any other char is a token by itself, such as '=' or '{'.
                    this.ch = read();
                    return tok = ch;
            }
        }
    }
    /**
     * Reads two raw chars, bypassing scan, and skips blanks only before the first. "3F" gives 0x30
     * | 0xF = 63. Returns -1 if the first char is not a hex digit.
     */
    public int scanHexByte() throws SyntaxError {
        // Starts at the lookahead char, the one after the current token.
        int ch = this.ch;
        while (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
            ch = read();
        }
        int n = 0;
        if (ch >= '0' && ch <= '9') {
            n = (ch - '0') << 4;
        } else if (ch >= 'a' && ch <= 'f') {
            n = (ch + 10 - 'a') << 4;
        } else if (ch >= 'A' && ch <= 'F') {
            n = (ch + 10 - 'A') << 4;
        } else {
            // tok is set to the raw char, not a scanned token, so the caller sees what stood
            // there.
            tok = this.ch = ch;
            return -1;
        }
        if ((ch = read()) >= '0' && ch <= '9') {
            n |= ch - '0';
        } else if (ch >= 'a' && ch <= 'f') {
            n |= ch + 10 - 'a';
        } else if (ch >= 'A' && ch <= 'F') {
            n |= ch + 10 - 'A';
        } else {
            throw new SyntaxError("hex digit expected");
        }
        // tok and the lookahead both become the next raw char, so a run of hex pairs can be read
        // by calling this again.
        tok = this.ch = read();
        return n;
    }
    public void error(String msg) throws SyntaxError {
        // Prints the lookahead char and the next 20 raw chars in quotes as context; those chars
        // are consumed.
        System.out.print('"');
        System.out.print((char)ch);
        for (int i = 0; i < 20; i++) {
            System.out.print((char)read());
        }
        System.out.println('"');
        throw new SyntaxError(msg);
    }
    public void expect(int token) throws SyntaxError {
        if (tok != token) {
            // Non-negative tokens are shown as the char and the kinds as their number, e.g.
            // INTEGER as -2.
            if (token >= 0) {
                error("expected: " + (char)token);
            } else {
                error("expected: " + token);
            }
        }
        // Consumes the matched token.
        scan();
    }
    public boolean next(int token) {
        // Consumes the token only when it matches, which suits optional parts.
        if (tok == token) {
            scan();
            return true;
        }
        return false;
    }

    public static void main(String[] argv) {
        // Reads standard input, counts tokens and times the scan.
        ScannerInputStream s = new ScannerInputStream(new FastInputStream(System.in));
        int t = s.tok;
        int n = 0;
        long tm = System.currentTimeMillis();
        // The constructor already scanned the first token; EOF is not counted.
        while (t != EOF) {
            n += 1;
            t = s.scan();
        }
        tm = System.currentTimeMillis() - tm;
        System.out.println("done in " + tm + "ms");
        System.out.println("buf=" + s.tokenBuf.length);
        System.out.println("tokens=" + n);
        // ln starts at 1, so ln-1 is the number of line breaks seen.
        System.out.println("lines=" + (s.ln-1));
    }
}
