/* Stand-in for the net.maxt.util FileUtil: only the file copy is used. */
package net.maxt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies src to dst; an existing dst is replaced only when overwrite is true, else IOException. */
    public static void copy(File src, File dst, boolean overwrite) throws IOException {
        if (dst.exists() && !overwrite) {
            throw new IOException(dst.getPath() + " exists");
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
