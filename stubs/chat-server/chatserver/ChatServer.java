package chatserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.SimpleUserAuthorization;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.ProtocolWorker;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/** Stands in for the chat (XMPP) server: Apache Vysper on 127.0.0.1, one account per OA user, password = account. */
public class ChatServer {
	public static final String HOST = "127.0.0.1";
	private static final byte[] STREAM_END = "</stream:stream>".getBytes(StandardCharsets.US_ASCII);

	private final Collection<String> accounts;
	private XMPPServer server;
	private int port;

	public ChatServer(Collection<String> accounts) {
		this.accounts = accounts;
	}

	/** The "account" of every entry of the seed file's "users". */
	public static List<String> accountsOf(File seed) throws IOException {
		List<String> list = new ArrayList<String>();
		try (Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
			for (JsonElement e : JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("users")) {
				JsonObject user = e.getAsJsonObject();
				if (user.has("account")) list.add(user.get("account").getAsString());
			}
		}
		return list;
	}

	public void start(int port) throws Exception {
		this.port = port;
		OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
		SimpleUserAuthorization users = new SimpleUserAuthorization();
		for (String account : accounts) users.addUser(new EntityImpl(account, HOST, null), account);
		storage.add(users);
		storage.add(new MemoryRosterManager());
		server = new XMPPServer(HOST);
		server.setStorageProviderRegistry(storage);
		server.setTLSCertificateInfo((InputStream) null, "unused");
		server.addEndpoint(new LoopbackEndpoint());
		server.start();
		server.getServerRuntimeContext().getServerFeatures().setRelayingToFederationServers(false);
		// XMPP hands on one sender's messages in order; the local relay's pool of ten threads could swap two.
		((ThreadPoolExecutor) field(field(server.getServerRuntimeContext().getStanzaRelay(), "internalRelay"), "executor"))
				.setCorePoolSize(1);
	}

	public int getPort() {
		return port;
	}

	public void stop() {
		if (server == null) return;
		ServerRuntimeContext context = server.getServerRuntimeContext();
		server.stop();
		shutdownExecutor(context.getStanzaProcessor());
		Object relay = context.getStanzaRelay();
		shutdownExecutor(field(relay, "internalRelay"));
		shutdownExecutor(field(relay, "externalRelay"));
		server = null;
	}

	private static Object field(Object owner, String name) {
		for (Class<?> c = owner == null ? null : owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	private static void shutdownExecutor(Object owner) {
		Object executor = field(owner, "executor");
		if (executor instanceof ExecutorService) ((ExecutorService) executor).shutdownNow();
	}

	/**
	 * Plain TCP on 127.0.0.1: sessions count as encrypted (so SASL PLAIN is offered), a session's stanzas are handled
	 * one at a time in arrival order (Vysper's pooled processor can answer a restarted stream before it has marked
	 * the restart, which repeats the XML declaration) and a closing stream is answered.
	 */
	private class LoopbackEndpoint implements Endpoint {
		private final ProtocolWorker worker = new ProtocolWorker();
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionCreated(IoSession session) throws Exception {
					super.sessionCreated(session);
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
							.setState(SessionState.ENCRYPTED);
				}

				@Override
				public void messageReceived(IoSession session, Object message) throws Exception {
					if (message instanceof Stanza) {
						worker.processStanza(context, (SessionContext) session.getAttribute(ATTRIBUTE_VYSPER_SESSION),
								(Stanza) message,
								(SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER));
					} else {
						super.messageReceived(session, message);
					}
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor = new NioSocketAcceptor();
			acceptor.setReuseAddress(true);
			acceptor.getFilterChain().addLast("streamEnd", new StreamEndFilter());
			acceptor.getFilterChain().addLast("xmpp", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			acceptor.setHandler(handler);
			acceptor.bind(new InetSocketAddress(HOST, port));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose();
		}
	}

	/** Passes on what precedes the client's closing tag, answers it with its own and closes the connection. */
	private static class StreamEndFilter extends IoFilterAdapter {
		@Override
		public void messageReceived(NextFilter next, IoSession session, Object message) throws Exception {
			if (message instanceof IoBuffer) {
				IoBuffer in = (IoBuffer) message;
				int at = indexOf(in, STREAM_END);
				if (at >= 0) {
					if (at > in.position()) {
						IoBuffer head = in.getSlice(in.position(), at - in.position());
						next.messageReceived(session, head);
					}
					session.write(IoBuffer.wrap(STREAM_END));
					session.close(false);
					return;
				}
			}
			next.messageReceived(session, message);
		}

		private static int indexOf(IoBuffer in, byte[] pattern) {
			for (int i = in.position(); i <= in.limit() - pattern.length; i++) {
				int j = 0;
				while (j < pattern.length && in.get(i + j) == pattern[j]) j++;
				if (j == pattern.length) return i;
			}
			return -1;
		}
	}

	/** Arguments: port (default 5222) and the seed file (default stubs/oa-server/seed.json). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		File seed = new File(args.length > 1 ? args[1] : "stubs/oa-server/seed.json");
		final ChatServer chat = new ChatServer(accountsOf(seed));
		chat.start(port);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				chat.stop();
			}
		});
		System.out.println("Chat server on " + HOST + ":" + port);
	}
}
