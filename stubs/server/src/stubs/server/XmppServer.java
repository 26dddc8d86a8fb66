/*
 * Stand-in for the app's XMPP (androidpn-style push) server: Apache Vysper 0.7 with in-memory
 * accounts, plain TCP on 127.0.0.1:<port> (TLS not required and not usable: its key store is empty;
 * SASL PLAIN), run inside CgServer.
 * Accounts: user = the app account, password = MD5 hex of the plain password (CgServer.AccountSync).
 * Pushes (CgServer.PushSender): the <notification xmlns="androidpn:iq:notification"> IQ (id, apiKey,
 * title, message, uri) to every bound resource of the user; message = {"type":"JQ"|"OTHER","info":{...}}.
 * apiKey: the apiKey of src/main/res/raw/androidpn.properties (or -Dcg.androidpn=FILE), else 1234567890.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.StorageProviderRegistry;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.ResponseStanzaContainer;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaHandler;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

public final class XmppServer implements CgServer.PushSender, CgServer.AccountSync {

	private static final String NAMESPACE = "androidpn:iq:notification";
	private static XmppServer running;

	private final XMPPServer server;
	private final AccountManagement accounts;
	private final String domain;
	private final String apiKey;
	private final Set<String> users = ConcurrentHashMap.newKeySet();

	private XmppServer(String domain, int port) throws Exception {
		this.domain = domain;
		apiKey = readApiKey();
		StorageProviderRegistry registry = new MemoryStorageProviderRegistry();
		accounts = (AccountManagement) registry.retrieve(AccountManagement.class);
		server = new XMPPServer(domain);
		server.setStorageProviderRegistry(registry);
		// Vysper wants a TLS key store even when no client asks for TLS: an empty one will do
		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(null, null);
		ByteArrayOutputStream store = new ByteArrayOutputStream();
		keys.store(store, "cgserver".toCharArray());
		server.setTLSCertificateInfo(new ByteArrayInputStream(store.toByteArray()), "cgserver");
		server.addEndpoint(new LocalEndpoint(port));
		server.start();
		server.addModule(new DefaultModule() {
			public String getName() {
				return "androidpn notification";
			}

			public String getVersion() {
				return "1";
			}

			@Override
			protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
				dictionary.add(new NamespaceHandlerDictionary(NAMESPACE, new NotificationHandler()));
			}
		});
		CgServer.log("xmpp on 127.0.0.1:" + port + " (domain " + domain + ", apiKey " + apiKey + ")");
	}

	/** Starts the server for the domain the app connects to (its host) and hooks it into CgServer. */
	public static synchronized void start(String domain, int port) throws IOException {
		stop();
		try {
			running = new XmppServer(domain, port);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("xmpp server: " + e, e);
		}
		CgServer.setPushSender(running);
		CgServer.setAccountSync(running);
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop();
			running = null;
		}
	}

	public static XmppServer get() {
		return running;
	}

	private static String readApiKey() {
		File f = new File(System.getProperty("cg.androidpn", "src/main/res/raw/androidpn.properties"));
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
		} catch (IOException e) {
			// no settings file: the agreed default below
		}
		return p.getProperty("apiKey", "1234567890");
	}

	/** Creates the account or sets its password. */
	@Override
	public void account(String user, String md5Password) {
		try {
			Entity jid = new EntityImpl(user, domain, null);
			if (accounts.verifyAccountExists(jid))
				accounts.changePassword(jid, md5Password);
			else
				accounts.addUser(jid, md5Password);
			users.add(user);
		} catch (Exception e) {
			CgServer.log("xmpp account " + user + " failed: " + e);
		}
	}

	@Override
	public void pushJQ(Map<String, Object> info) {
		for (String user : users)
			send(user, "政策资讯", message("JQ", info));
	}

	@Override
	public void pushStatus(String account, Map<String, Object> info) {
		send(account, "报料状态更新", message("OTHER", info));
	}

	private static String message(String type, Map<String, Object> info) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("type", type);
		m.put("info", info);
		return CgServer.GSON.toJson(m);
	}

	/** Whether the user is logged in (has a bound resource). */
	public boolean online(String user) {
		return !server.getServerRuntimeContext().getResourceRegistry()
				.getBoundResources(new EntityImpl(user, domain, null), false).isEmpty();
	}

	/**
	 * Sends the notification IQ with this server's apiKey to each resource the user is logged in
	 * with; returns how many got it.
	 */
	public int send(String user, String title, String message) {
		return send(user, apiKey, title, message, "");
	}

	public int send(String user, String apiKey, String title, String message, String uri) {
		ServerRuntimeContext ctx = server.getServerRuntimeContext();
		Entity bare = new EntityImpl(user, domain, null);
		List<String> resources = ctx.getResourceRegistry().getBoundResources(bare, false);
		int n = 0;
		for (String resource : resources) {
			Entity to = new EntityImpl(bare, resource);
			String id = UUID.randomUUID().toString().replace("-", "");
			Stanza iq = StanzaBuilder.createIQStanza(ctx.getServerEnitity(), to, IQStanzaType.SET, id)
					.startInnerElement("notification", NAMESPACE)
					.startInnerElement("id", NAMESPACE).addText(id).endInnerElement()
					.startInnerElement("apiKey", NAMESPACE).addText(apiKey).endInnerElement()
					.startInnerElement("title", NAMESPACE).addText(title).endInnerElement()
					.startInnerElement("message", NAMESPACE).addText(message).endInnerElement()
					.startInnerElement("uri", NAMESPACE).addText(uri).endInnerElement()
					.endInnerElement().build();
			try {
				ctx.getStanzaRelay().relay(to, iq, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY);
				n++;
			} catch (Exception e) {
				CgServer.log("xmpp push to " + to + " failed: " + e);
			}
		}
		CgServer.log("xmpp push \"" + title + "\" to " + user + ": " + n + " resource(s)");
		return n;
	}

	/** Hands a notification IQ on to the user's session; the client's own ones are dropped. */
	private static final class NotificationHandler implements StanzaHandler {
		public String getName() {
			return "iq";
		}

		public boolean verify(Stanza stanza) {
			return stanza != null && "iq".equals(stanza.getName());
		}

		public boolean isSessionRequired() {
			return true;
		}

		public ResponseStanzaContainer execute(Stanza stanza, ServerRuntimeContext ctx, boolean outbound,
				SessionContext session, SessionStateHolder state) {
			if (!outbound)
				session.getResponseWriter().write(stanza);
			return null;
		}
	}

	/** Vysper's TCP endpoint, bound to the loopback address only, with plain streams taken as secure. */
	private static final class LocalEndpoint implements Endpoint {
		private final int port;
		private ServerRuntimeContext context;
		private NioSocketAcceptor acceptor;

		LocalEndpoint(int port) {
			this.port = port;
		}

		public void setServerRuntimeContext(ServerRuntimeContext context) {
			this.context = context;
		}

		public void start() throws IOException {
			acceptor = new NioSocketAcceptor();
			acceptor.getFilterChain().addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
			XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
				@Override
				public void sessionOpened(IoSession session) throws Exception {
					super.sessionOpened(session);
					// Vysper offers SASL only on an encrypted stream: a plain one counts as such here
					((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER))
							.setState(SessionState.ENCRYPTED);
				}
			};
			handler.setServerRuntimeContext(context);
			acceptor.setHandler(handler);
			acceptor.setReuseAddress(true);
			acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		}

		public void stop() {
			acceptor.unbind();
			acceptor.dispose(true);
		}
	}
}
