/*
 * Accepts remote-site connections on its own daemon thread and starts a ServerThread for each one;
 * each ServerThread then registers itself in the static socketMap under the flag its site sends.
 */
package com.hr.server.machine;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 外网考勤机服务端：在给定端口监听外网站点的连接，每个站点由一个ServerThread服务，
 * 并按站点发来的标志登记在socketMap中。
 */
public class ServerMachine extends Thread {

	/**
	 * Concurrent because ServerThreads write it from their own threads while callers look flags
	 * up.
	 */
	public static Map<String, ServerThread> socketMap = new ConcurrentHashMap<String, ServerThread>();

	static Logger log = Logger.getLogger(ServerMachine.class.getName());

	private ServerSocket serverSocket;

	public ServerMachine(int port) throws IOException {
		serverSocket = new ServerSocket(port);
		setDaemon(true);
	}

	@Override
	public void run() {
		// An accept failure is logged and the loop goes on; the loop stops only once the socket is
		// closed.
		while (!serverSocket.isClosed()) {
			try {
				new ServerThread(serverSocket.accept()).start();
			} catch (IOException e) {
				log.error("外网站点连接失败:" + e.getMessage());
			}
		}
	}
}
