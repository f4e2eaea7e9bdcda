/*
 * Compresses and decompresses whole byte arrays with zlib in 1024-byte chunks and returns null on
 * failure. The finally block ends the Deflater or Inflater on every path, which frees its native
 * memory.
 */
package cn.ralrilix.ditan.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib压缩与解压
 */
public class ZipUtil {

	/**
	 * 压缩, 失败时返回null
	 */
	public static byte[] compressZlib(byte[] data) {
		Deflater deflater = new Deflater();
		try {
			deflater.setInput(data);
			// finish marks the input complete, so deflate writes the stream end and finished
			// eventually turns true.
			deflater.finish();
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				out.write(buf, 0, deflater.deflate(buf));
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			deflater.end();
		}
	}

	/**
	 * 解压, 失败时返回null
	 */
	public static byte[] uncompressZlib(byte[] data) {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
			byte[] buf = new byte[1024];
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// A zero-byte step that still needs input or a dictionary means the stream cannot
				// complete; returning null ends the loop.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, count);
			}
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			inflater.end();
		}
	}
}
