/*
 * Checks the network services, clients and ServiceUtil helpers over loopback sockets. The TCP
 * service and the UDP response task both upper-case the request, so each reply can be checked
 * against a known answer. Servers bind to port 0 and run on their own threads, and each join waits
 * at most five seconds. Other tests cover a frame that arrives in two parts, restarting a task
 * service, a client open that must fail, and the DES3 and frame-length helpers.
 */
package xos.net.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import xos.net.client.ClientTCPBase;
import xos.net.client.ClientUDPBase;
import xos.net.client.NET_NSN;

public class ServiceNetTest
{
	private static byte[] upper(byte[] in)
	{
		// Decodes as UTF-8, upper-cases, then re-encodes, so "hello" becomes "HELLO"; both
		// services share it, so each expected reply is the upper-cased request.
		return new String(in, StandardCharsets.UTF_8).toUpperCase().getBytes(StandardCharsets.UTF_8);
	}

	static class UpperTCPService extends ServiceTCPBase
	{
		@Override
		public byte[] onRequestProcessor(String strClientInfo, byte[] bInput)
		{
			return upper(bInput);
		}
	}

	static class UpperUDPService extends ServiceUDPBase
	{
		@Override
		public byte[] onRequestProcessor(String strClientInfo, byte[] bInput)
		{
			return upper(bInput);
		}
	}

	static class LoopbackUDPClient extends ClientUDPBase
	{
		/**
		 * Sets the connection's address and port fields directly to loopback and the given port,
		 * before any call is made.
		 */
		LoopbackUDPClient(int port)
		{
			connection.IPAddress = "127.0.0.1";
			connection.Port = port;
		}
	}

	@Test
	public void tcpServiceAnswersAFramedMessage() throws Exception
	{
		UpperTCPService service = new UpperTCPService();
		// the service's own accept loop, on a socket bound to loopback
		service.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(service);
		t.start();
		// The port is read back from the bound socket, because port 0 lets the system choose any
		// free one.
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), service.serverSocket.getLocalPort())) {
			// With the five-second read timeout, a missing reply fails the test with an exception
			// instead of blocking.
			s.setSoTimeout(5000);
			assertTrue(ServiceUtil.writeFrame(s.getOutputStream(), "hello".getBytes(StandardCharsets.UTF_8), true));
			InputStream in = s.getInputStream();
			assertArrayEquals("HELLO".getBytes(StandardCharsets.UTF_8), ServiceUtil.readFrame(in, true));
		} finally {
			// Closing the socket makes a blocked accept throw, which lets the loop see stopFlag
			// and end.
			service.stopFlag = true;
			service.serverSocket.close();
			t.join(5000);
		}
	}

	@Test
	public void udpClientGetsTheServiceAnswer() throws Exception
	{
		UpperUDPService service = new UpperUDPService();
		try (DatagramSocket server = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0))) {
			// Bounds the wait in receive if no request ever arrives.
			server.setSoTimeout(5000);
			// Serves exactly one datagram, read into a 64 KiB buffer and handed to UdpResponseTask
			// on this same thread.
			Thread t = new Thread(() -> {
				try {
					DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
					server.receive(packet);
					new UdpResponseTask(service, packet).run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.start();
			// Differs from the later call only in its last argument, which here waits for the
			// reply.
			byte[] answer = new LoopbackUDPClient(server.getLocalPort()).I_CallServer("ping".getBytes(StandardCharsets.UTF_8), false, true);
			t.join(5000);
			assertArrayEquals("PING".getBytes(StandardCharsets.UTF_8), answer);

			// a call that waits for no reply returns at once, though nothing answers
			long start = System.nanoTime();
			assertNull(new LoopbackUDPClient(server.getLocalPort()).I_CallServer("ping".getBytes(StandardCharsets.UTF_8), false, false));
			// The bound is two seconds, given in nanoseconds.
			assertTrue(System.nanoTime() - start < 2_000_000_000L);
		}
	}

	/** A frame whose body comes after the 10 ms poll timeout of the receive loops is read whole. */
	@Test
	public void frameBodyAfterAPollTimeoutIsKept() throws Exception
	{
		byte[] frame = ServiceUtil.buildFrame("hello".getBytes(StandardCharsets.UTF_8));
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket c = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
				Socket s = ss.accept()) {
			// With a 10 ms timeout on the reading side, readFrame runs into timeouts while the
			// rest of the frame is held back.
			c.setSoTimeout(10);
			// Only the first 8 bytes go out now; the rest follows after 100 ms, so about ten 10 ms
			// timeouts pass in between.
			s.getOutputStream().write(frame, 0, 8);
			s.getOutputStream().flush();
			Thread t = new Thread(() -> {
				try {
					Thread.sleep(100);
					s.getOutputStream().write(frame, 8, frame.length - 8);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			t.start();
			assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), ServiceUtil.readFrame(c.getInputStream(), true));
			t.join(5000);
		}
	}

	/** A task service that is stopped and started again runs its task again. */
	@Test
	public void taskServiceRunsAgainAfterARestart() throws Exception
	{
		java.util.concurrent.Semaphore runs = new java.util.concurrent.Semaphore(0);
		ServiceTaskBase task = new ServiceTaskBase() {
			@Override
			public void onExecTask()
			{
				runs.release();
			}
		};
		assertTrue(task.start("task", "", 0, 10, false));
		assertTrue(runs.tryAcquire(5, java.util.concurrent.TimeUnit.SECONDS));
		task.stop();
		assertTrue(task.start("task", "", 0, 10, false));
		// Drops permits from earlier runs, so the acquire below succeeds only once the restarted
		// task has run.
		runs.drainPermits();
		assertTrue(runs.tryAcquire(5, java.util.concurrent.TimeUnit.SECONDS));
		task.stop();
	}

	@Test
	public void clientsDoNotOpenWhileTheProtocolLiteralIsStripped()
	{
		// NET_NSN.isInit wants a protocol, I_Open compares it with a stripped literal ("")
		NET_NSN nsn = new NET_NSN();
		nsn.Protocol = "tcp";
		nsn.IPAddress = "127.0.0.1";
		nsn.Port = 1;
		assertFalse(new ClientTCPBase().open(nsn, false, false));
	}

	@Test
	public void des3RoundTripAndFrameLength()
	{
		byte[] plain = "{\"a\":1}".getBytes(StandardCharsets.UTF_8);
		byte[] enc = ServiceUtil.encryptByDES3("secret", plain);
		assertFalse(java.util.Arrays.equals(plain, enc));
		assertArrayEquals(plain, ServiceUtil.decryptByDES3("secret", enc));
		assertArrayEquals(plain, ServiceUtil.encryptByDES3("", plain)); // no key: sent as is
		byte[] wrong = ServiceUtil.decryptByDES3("other", enc);
		// The wrong key may yield null or other bytes; either passes, and only a match with the
		// plaintext fails.
		assertFalse(wrong != null && java.util.Arrays.equals(plain, wrong));
		assertEquals(plain.length, ServiceUtil.getFrameDataLen(ServiceUtil.buildFrame(plain)));
		// A frame built from plain reports plain's length, while eight zero bytes report a length
		// of zero.
		assertEquals(0, ServiceUtil.getFrameDataLen(new byte[8]));
	}
}
