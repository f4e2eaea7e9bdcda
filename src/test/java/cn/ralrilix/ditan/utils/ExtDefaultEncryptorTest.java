/*
 * Encodes a UTF-8 string with one ExtDefaultEncryptor and decodes it with a second one built from
 * the same key, expecting the original text.
 */
package cn.ralrilix.ditan.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExtDefaultEncryptorTest {

	@Test
	public void longKeyEncodesAndDecodesBack() throws Exception {
		byte[] data = new ExtDefaultEncryptor("20170101").encode("hello".getBytes("utf-8"));
		assertEquals("hello", new String(new ExtDefaultEncryptor("20170101").decode(data), "utf-8"));
	}
}
