/*
 * Stand-in for the push server that PushService keeps its TCP connection to.
 * A small working server on loopback speaking the SDK's binary protocol: it authenticates clients
 * (assigning device ids), answers heartbeats, binds and unbinds uids to connections, takes receipt
 * confirmations, and pushes a message (cmd 3, ver 2 layout) to the client bound to a uid when a test
 * or its command line asks: "push <uid> <msgId> <topic> <content>" on standard input.
 */
package cn.evledex.stubs;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PushServerStub {

	private final Map<String, Client> bound = new ConcurrentHashMap<>();
	private final List<Client> clients = Collections.synchronizedList(new ArrayList<Client>());
	private final List<String> deviceIds = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> confirmed = Collections.synchronizedList(new ArrayList<String>());
	private final AtomicInteger heartbeats = new AtomicInteger();
	private final AtomicInteger nextDevice = new AtomicInteger(1);
	private ServerSocket serverSocket;

	public int start(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Client client = new Client(serverSocket.accept());
					clients.add(client);
					new Thread(client::serve, "push-stub-client").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "push-stub-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
		dropClients();
	}

	/** Closes every client connection, as a network drop would. */
	public void dropClients() {
		synchronized (clients) {
			for (Client client : clients) {
				client.close();
			}
			clients.clear();
		}
		bound.clear();
	}

	/** Device ids in the order the server answered authentications with them. */
	public List<String> deviceIds() {
		return deviceIds;
	}

	public boolean isBound(String uid) {
		return bound.containsKey(uid);
	}

	public List<String> confirmed() {
		return confirmed;
	}

	public int heartbeats() {
		return heartbeats.get();
	}

	/** Pushes a pass-through message to the client bound to uid; false when none is. */
	public boolean push(String uid, String msgId, String topic, String content) throws IOException {
		return pushVia(uid, uid, msgId, topic, content);
	}

	/** Sends a message addressed to uid over the connection bound to boundUid. */
	public boolean pushVia(String boundUid, String uid, String msgId, String topic, String content) throws IOException {
		Client client = bound.get(boundUid);
		if (client == null) {
			return false;
		}
		byte[] id = utf8(msgId), u = utf8(uid), t = utf8(topic), c = utf8(content);
		ByteBuffer body = ByteBuffer.allocate(1 + 12 + 1 + id.length + 1 + u.length + 2 + 2 + t.length + c.length + 4);
		body.put((byte) 2).put(client.appId).put((byte) id.length).put(id).put((byte) u.length).put(u);
		body.putShort((short) 0).putShort((short) t.length).put(t).put(c).putInt(2);
		client.send(3, 0, body.array());
		return true;
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private class Client {
		final Socket socket;
		byte[] appId = new byte[12];

		Client(Socket socket) {
			this.socket = socket;
		}

		void serve() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int len = in.readUnsignedShort();
					byte[] rest = new byte[len - 2];
					in.readFully(rest);
					ByteBuffer msg = ByteBuffer.wrap(rest);
					int cmd = msg.getShort() & 0xffff;
					if (cmd == 2) {
						heartbeats.incrementAndGet();
						send(0x7002, -1, new byte[0]);
						continue;
					}
					int sqn = msg.getInt();
					if (cmd == 4) {
						msg.get(appId);
						string(msg);
						string(msg);
						String deviceId = string(msg);
						if (deviceId.isEmpty()) {
							deviceId = "stub-device-" + nextDevice.getAndIncrement();
						}
						deviceIds.add(deviceId);
						byte[] idBytes = utf8(deviceId);
						send(0x7004, sqn, ByteBuffer.allocate(2 + idBytes.length).put((byte) 1)
								.put((byte) idBytes.length).put(idBytes).array());
					} else if (cmd == 6 || cmd == 7) {
						msg.position(msg.position() + 12);
						String uid = string(msg);
						if (cmd == 6) {
							bound.put(uid, this);
						} else {
							bound.remove(uid, this);
						}
						send(0x7000 + cmd, sqn, new byte[] { 1 });
					} else if (cmd == 0x7003) {
						msg.position(msg.position() + 12);
						confirmed.add(string(msg));
					}
				}
			} catch (IOException e) {
				close();
			}
		}

		private String string(ByteBuffer msg) {
			byte[] b = new byte[msg.get()];
			msg.get(b);
			return new String(b, StandardCharsets.UTF_8);
		}

		/** sqn -1: the 4-byte header of a heartbeat answer. */
		synchronized void send(int cmd, int sqn, byte[] body) throws IOException {
			int headLen = sqn < 0 ? 4 : 8;
			ByteBuffer frame = ByteBuffer.allocate(headLen + body.length);
			frame.putShort((short) (headLen + body.length)).putShort((short) cmd);
			if (sqn >= 0) {
				frame.putInt(sqn);
			}
			frame.put(body);
			OutputStream out = socket.getOutputStream();
			out.write(frame.array());
			out.flush();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}

	public static void main(String[] args) throws IOException {
		PushServerStub stub = new PushServerStub();
		System.out.println("push server stand-in on 127.0.0.1:" + stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] parts = line.split(" ", 5);
			if (parts.length == 5 && "push".equals(parts[0])) {
				System.out.println(stub.push(parts[1], parts[2], parts[3], parts[4]) ? "pushed" : "no client bound to " + parts[1]);
			}
		}
		stub.stop();
	}
}
