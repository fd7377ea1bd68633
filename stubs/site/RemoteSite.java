package site;

import com.hr.configuration.domain.AttdMachine;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import machine.AbsAttrMachineHandler;
import machine.AttrMachinePool;

/**
 * Stand-in for the program at a remote site, which is not part of this project. It dials in to
 * ServerMachine, sends its flag, then runs each AttdMachine that it receives with this library's
 * local handler against the machines at its site and sends it back, until the link closes.
 */
public class RemoteSite extends Thread {
	private final Socket socket;
	private final String flag;

	public RemoteSite(String host, int port, String flag) throws IOException {
		this.socket = new Socket(host, port);
		this.flag = flag;
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(flag);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				AttdMachine am = (AttdMachine) in.readObject();
				AbsAttrMachineHandler amh = AttrMachinePool.getAmh(am);
				if (amh != null) {
					amh.exec(am);
				}
				out.writeObject(am);
				out.flush();
				out.reset();
			}
		} catch (IOException | ClassNotFoundException e) {
			close();
		}
	}

	/**
	 * The site goes away.
	 */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
