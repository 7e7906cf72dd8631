package xos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FileUtilTest {
	/**
	 * Looking for a BOM in text that has none puts the stream back at its start, also a stream
	 * that can't skip back (a network stream, buffered as streamToString buffers it).
	 */
	@Test
	public void streamWithoutBOMKeepsItsFirstBytes() throws Exception {
		byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
		BufferedInputStream in = new BufferedInputStream(new SequenceInputStream(
				new ByteArrayInputStream(text), new ByteArrayInputStream(new byte[0])));
		assertNull(FileUtil.getStreamEncoding(in));
		assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}
}
