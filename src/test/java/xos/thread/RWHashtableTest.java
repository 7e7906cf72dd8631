/*
 * A writer thread puts and removes keys while the test thread keeps listing them; any exception
 * thrown while listing fails the test.
 */
package xos.thread;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class RWHashtableTest
{
	@Test
	public void keysCanBeListedWhileAnotherThreadAddsAndRemoves() throws Exception
	{
		// as Util's log buffers and ServiceTCPBase's client table are used
		RWHashtable table = new RWHashtable();
		Thread writer = new Thread(() -> {
			for (int i = 0; i < 50000; i++) {
				table.put("k" + (i % 500), i);
				table.remove("k" + ((i + 250) % 500));
			}
		});
		writer.start();
		try {
			while (writer.isAlive()) {
				table.keysToStrColl();
				table.keys();
			}
		} finally {
			writer.join();
		}
		// Each of k250 to k499 is last put after its last removal, so those keys should remain.
		assertFalse(table.isEmpty());
	}
}
