package daltetec.util;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketNode;

public class LogServer implements Runnable {

	private static Logger logger = Logger.getLogger(LogServer.class);
	/** What a peer's SocketAppender sends: its logging events, with their location, throwable and MDC. */
	private static final ObjectInputFilter EVENT_FILTER = ObjectInputFilter.Config.createFilter(
			"org.apache.log4j.spi.LoggingEvent;org.apache.log4j.spi.LocationInfo;org.apache.log4j.spi.ThrowableInformation;java.lang.String;java.util.Hashtable;!*");
	private ServerSocket serverSocket = null;
	private Thread serverThread = null;
	private boolean keepListening = true;
	
	/**
	 * Create a new instance of LogServer that listens on given port/address using ServerSocket
	 * @param port Port that ServerSocket should listen on
	 * @param backlog Number of accept requests before they are dropped
	 * @param ipAddr IP address that ServerSocket should listen on (null is treated as 0.0.0.0)
	 */
	public LogServer(int port, int backlog, InetAddress ipAddr) throws IOException {
		this.serverSocket = new ServerSocket(port, backlog, ipAddr);
		this.serverThread = new Thread(this, "LogServerListenner");
		this.serverThread.setDaemon(true);
		serverThread.start();
	}
	
	@Override
	public void run() {
		try {
			while (keepListening) {
				try {
					Socket socket = serverSocket.accept();
					logger.debug(String.format("LogClient %s accepted", socket.getRemoteSocketAddress()));
					SocketNode socketNode = new SocketNode(socket, LogManager.getLoggerRepository());
					Field ois = SocketNode.class.getDeclaredField("ois");
					ois.setAccessible(true);
					ObjectInputStream stream = (ObjectInputStream) ois.get(socketNode);
					if (stream != null) {
						stream.setObjectInputFilter(EVENT_FILTER);
					}
					Thread t = new Thread(socketNode, String.format("LogClient-%s", socket.getRemoteSocketAddress()));
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					if (e instanceof SocketException && !keepListening) {
						logger.debug("Socket closed");
						break;
					} else {
						//Simply ignore errors on a specific connection from client side
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error in log server", e);
		}
		logger.debug("thread exits");
	}

	public void stop() {
		this.keepListening = false;
		try {
			logger.debug("Closing log server socket...");
			this.serverSocket.close();
			logger.debug("Closed log server socket");
		} catch (Exception e) {
			logger.warn("Error while closing log server socket", e);
		}
		try {
			logger.debug("Waiting for log server listener thread to die...");
			this.serverThread.join();
			logger.debug("Log server listener thread died");
		} catch (InterruptedException e) {
			
		}
	}
	
	public int getListenPort() {
		return this.serverSocket.getLocalPort();
	}
	
	public static void main(String[] args) throws Exception {
		// Configure the root logger
		BasicConfigurator.configure();
				
		LogServer logServer = new LogServer(2999, 50, InetAddress.getByName("127.0.0.1"));
		logger.debug("Log Server listening to port " + logServer.getListenPort());
		synchronized (logServer) {
			logServer.wait();
		}
	}

}
