/*
 * IOException thrown by ScannerInputStream when input does not match the expected tokens.
 */
package org.calnomex.io;

import java.io.IOException;

public
class SyntaxError extends IOException {
    public SyntaxError(String message) {
        super(message);
    }
}
