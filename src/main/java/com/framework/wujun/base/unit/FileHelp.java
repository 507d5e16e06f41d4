/*
 * Copies a raw resource byte for byte into the file at path, overwriting it, using 8 KB reads.
 */
package com.framework.wujun.base.unit;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelp {

	/**
	 * 复制 raw 资源到文件
	 */
	public static void CopyRawResourceFile(Context context, int rawId, String path) throws IOException {
		InputStream in = context.getResources().openRawResource(rawId);
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// Stops when read returns -1 at the end; both streams are closed even if a read or
			// write throws.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
