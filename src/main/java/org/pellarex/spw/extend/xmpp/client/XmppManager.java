package org.pellarex.spw.extend.xmpp.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.galdara.cg.App;
import org.galdara.cg.db.dao.MessageDao;
import org.galdara.cg.modules.home.alarm.controller.XmppController;
import org.galdara.cg.utils.IOverTime;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.NetStatusUtil;
import org.galdara.cg.utils.StringUtil;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The XMPP connection of the push client. connect() logs in, on its own thread, with the
 * client_preferences XMPP_HOST / XMPP_PORT / XMPP_USERNAME / XMPP_PASSWORD (the account and the MD5
 * of its password), without TLS, and reports the outcome to the IOverTime (1 no network, 2 no
 * user or password, 3 no answer, 4 server not reachable, 5 wrong user or password, 6 logged in,
 * 0 other failure), with the LoginReceiver broadcast (extra "success") and, on success, the
 * connection status 1. Each notification IQ becomes a SHOW_NOTIFICATION broadcast.
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);
	private static final String RESOURCE = "AndroidpnClient";

	static {
		ProviderManager.getInstance().addIQProvider(NotificationIQ.ELEMENT, NotificationIQ.NAMESPACE,
				new NotificationIQProvider());
	}

	/** Smack 3's connection with the logout() the callers use: it ends the session. */
	public static class XmppConnection extends XMPPConnection {
		public XmppConnection(ConnectionConfiguration config) {
			super(config);
		}

		public void logout() throws XMPPException {
			disconnect();
		}
	}

	/** Runs the logins one after another, on a daemon thread. */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xmpp-login");
			t.setDaemon(true);
			return t;
		}
	});
	private final Context context = App.getContext();
	private volatile XmppConnection connection;
	private volatile IOverTime iOverTime;
	/** The user and password the current connection logged in with. */
	private String loggedUser, loggedPassword;

	public void setIOverTime(IOverTime iOverTime) {
		this.iOverTime = iOverTime;
	}

	public XmppConnection getConnection() {
		return connection;
	}

	public boolean isAuthenticated() {
		XmppConnection c = connection;
		return c != null && c.isConnected() && c.isAuthenticated();
	}

	/** Logs in (again) in the background unless already logged in with the stored user. */
	public void connect() {
		executor.execute(new Runnable() {
			public void run() {
				report(login());
			}
		});
	}

	public void disconnect() {
		XmppConnection c = connection;
		if (c != null && c.isConnected())
			c.disconnect();
	}

	private int login() {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		String user = prefs.getString(Constants.XMPP_USERNAME, "");
		String password = prefs.getString(Constants.XMPP_PASSWORD, "");
		String host = prefs.getString(Constants.XMPP_HOST, "");
		if (StringUtil.isBlank(user) || StringUtil.isBlank(password))
			return 2;
		if (isAuthenticated() && user.equals(loggedUser) && password.equals(loggedPassword))
			return 6;
		if (!NetStatusUtil.getStatus(context))
			return 1;
		disconnect();
		if (StringUtil.isBlank(host))
			return 4;
		ConnectionConfiguration config = new ConnectionConfiguration(host,
				prefs.getInt(Constants.XMPP_PORT, 5222));
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XmppConnection c = new XmppConnection(config);
		connection = c;
		try {
			c.connect();
		} catch (XMPPException e) {
			Logger.e(LOGTAG, "connect failed", e);
			return 4;
		}
		c.addPacketListener(notificationListener, new PacketTypeFilter(NotificationIQ.class));
		c.addConnectionListener(connectionListener);
		try {
			c.login(user, password, RESOURCE);
		} catch (XMPPException e) {
			Logger.e(LOGTAG, "login failed", e);
			c.disconnect();
			String m = String.valueOf(e.getMessage());
			if (m.startsWith("SASL authentication") || e.getXMPPError() != null && e.getXMPPError().getCode() == 401)
				return 5;
			return m.startsWith("No response from the server") ? 3 : 0;
		} catch (IllegalStateException e) {
			// the connection dropped before the login
			return 4;
		}
		loggedUser = user;
		loggedPassword = password;
		return 6;
	}

	private void report(int code) {
		Logger.i(LOGTAG, "login result " + code);
		if (iOverTime != null)
			iOverTime.isOverTime(code);
		context.sendBroadcast(new Intent(Constants.ACTION_NOTIFICATION_LOGIN).putExtra("success", code == 6));
		if (code == 6)
			XmppController.sendConnectionStatus(1, context);
	}

	private final ConnectionListener connectionListener = new ConnectionListener() {
		public void connectionClosedOnError(Exception e) {
			Logger.e(LOGTAG, "connection closed on error", e);
			XmppController.sendConnectionStatus(3, context);
		}

		public void connectionClosed() {
		}

		public void reconnectingIn(int seconds) {
		}

		public void reconnectionSuccessful() {
		}

		public void reconnectionFailed(Exception e) {
		}
	};

	/** Keeps each push in table message (deleted once shown) and hands it to NotificationReceiver. */
	private final PacketListener notificationListener = new PacketListener() {
		public void processPacket(Packet packet) {
			NotificationIQ iq = (NotificationIQ) packet;
			if (iq.getType() != IQ.Type.SET)
				return;
			XmppConnection c = connection;
			if (c != null)
				c.sendPacket(IQ.createResultIQ(iq));
			try {
				Messages m = new Messages();
				m.packetId = iq.getPacketID();
				m.toClient = iq.getTo();
				m.form = iq.getFrom();
				m.title = iq.getTitle();
				m.message = iq.getMessage();
				m.uri = iq.getUri();
				new MessageDao(context).save(m);
			} catch (Exception e) {
				Logger.e(LOGTAG, "message not stored", e);
			}
			Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
			intent.putExtra(Constants.NOTIFICATION_ID, iq.getId());
			intent.putExtra(Constants.NOTIFICATION_API_KEY, iq.getApiKey());
			intent.putExtra(Constants.NOTIFICATION_TITLE, iq.getTitle());
			intent.putExtra(Constants.NOTIFICATION_MESSAGE, iq.getMessage());
			intent.putExtra(Constants.NOTIFICATION_URI, iq.getUri());
			intent.putExtra(Constants.NOTIFICATION_FROM, iq.getFrom());
			intent.putExtra(Constants.PACKET_ID, iq.getPacketID());
			context.sendBroadcast(intent);
		}
	};
}
