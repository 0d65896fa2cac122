package com.calvetor.applicationutilities;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Keeps an application to a single instance. The first instance claims a port
 * on this machine and hands the events that arrive there to its listeners;
 * later instances find the port taken and send their event to it instead.
 */
public class ApplicationEventHandler {
	private String appName;
	private String host;
	private int port;
	private Vector listeners = new Vector();

	/**
	 * Creates the handler.
	 *
	 * @param appName The application name.
	 * @param host The host the first instance runs on.
	 * @param port The port the first instance claims.
	 */
	public ApplicationEventHandler(String appName, String host, int port) {
		this.appName = appName;
		this.host = host;
		this.port = port;
	}

	/**
	 * Claims the port on the loopback address.
	 *
	 * @return True if this is the first instance (events arriving on the port
	 * now go to the listeners), false if another instance holds the port.
	 */
	public boolean connect() {
		final ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			return false;
		}
		Thread thread = new Thread(appName + " events") {
			public void run() {
				while (true) {
					try (Socket socket = serverSocket.accept()) {
						DataInputStream in = new DataInputStream(socket.getInputStream());
						fireEvent(new ApplicationEvent(in.readInt(), in.readUTF()));
					} catch (IOException e) {
						System.err.println(e);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	/**
	 * Sends one event to the instance at host:port.
	 *
	 * @param type The event type.
	 * @param parameters The event's parameters.
	 */
	public void sendEvent(int type, String parameters) {
		try (Socket socket = new Socket(host, port)) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(type);
			out.writeUTF(parameters);
			out.flush();
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	/**
	 * Adds a listener for the events that arrive.
	 *
	 * @param listener The listener.
	 */
	public void addApplicationEventListener(ApplicationEventListener listener) {
		listeners.add(listener);
	}

	private void fireEvent(final ApplicationEvent event) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int i = 0; i < listeners.size(); i++)
					((ApplicationEventListener) listeners.elementAt(i)).processApplicationEvent(event);
			}
		});
	}
}
