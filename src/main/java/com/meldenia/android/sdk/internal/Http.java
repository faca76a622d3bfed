/*
 * Writes a whole text file at once, replacing any earlier content.
 */
package com.meldenia.android.sdk.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Http {

    /** Writes the text as UTF-8, making the parent folders first. */
    public static void writeFile(File file, String text) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folders can't be made, opening the
            // stream throws FileNotFoundException, an IOException.
            parent.mkdirs();
        }
        // try-with-resources closes the stream even when the write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
