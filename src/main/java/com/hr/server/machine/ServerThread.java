/*
 * Serves one connected site. run reads the site's flag and registers this thread under it; exec
 * later sends an AttdMachine to the site and copies the site's results back into the caller's
 * object. exec needs run to have opened both streams.
 */
package com.hr.server.machine;

import com.hr.configuration.domain.AttdMachine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 一个外网站点的连接：先读站点标志并登记到ServerMachine.socketMap，之后由exec把考勤机操作
 * 发给站点执行并取回结果。
 */
public class ServerThread extends Thread {

	static Logger log = Logger.getLogger(ServerThread.class.getName());

	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public ServerThread(Socket socket) {
		this.socket = socket;
		setDaemon(true);
	}

	public Socket getSocket() {
		return socket;
	}

	@Override
	public void run() {
		try {
			out = new ObjectOutputStream(socket.getOutputStream());
			// The header is flushed before the input stream is opened, because ObjectInputStream's
			// constructor blocks until the other side's header arrives.
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
			String flag = (String) in.readObject();
			ServerMachine.socketMap.put(flag, this);
			log.info("外网标志[" + flag + "]已连接。");
		} catch (Exception e) {
			log.error("外网站点登记失败:" + e.getMessage());
			// If the flag can't be read, the thread is never registered, so no exec can reach it.
			close();
		}
	}

	/**
	 * 由站点执行考勤机操作，把站点的结果、信息和列表写回am。
	 */
	public synchronized boolean exec(AttdMachine am) {
		try {
			// exec is synchronized so that a request and its reply stay together when several
			// callers use the same site.
			out.writeObject(am);
			out.flush();
			// Reset clears the stream's back-references, so the next write of the same AttdMachine
			// is sent in full rather than as a reference to the first copy.
			out.reset();
			AttdMachine ret = (AttdMachine) in.readObject();
			am.setMessage(ret.getMessage());
			am.setConnFlag(ret.isConnFlag());
			am.setAsrList(ret.getAsrList());
			am.setAodList(ret.getAodList());
			// The result is the site's connFlag, not just whether the exchange worked.
			return ret.isConnFlag();
		} catch (Exception e) {
			am.setMessage(am.getMacNo() + "外网标志[" + am.getMacInterFlag() + "]连接中断:" + e.getMessage());
			log.error(am.getMessage());
			am.setConnFlag(false);
			close();
			return false;
		}
	}

	private void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
