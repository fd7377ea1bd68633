/*
 * Runs operations with macInter 1 through a ServerMachine on a free port, with RemoteSite threads
 * dialing in under flags. dialIn waits for a flag to register, and remote builds an AttdMachine
 * routed through that flag. It covers a working site and also a flag that is unknown or whose link
 * has closed.
 */
package machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hr.configuration.domain.AttdMachine;
import com.hr.server.machine.ServerMachine;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

import site.RemoteSite;
import zkemkeeper.ZKEM;

/**
 * Operations with macInter 1, through ServerMachine and the stand-in for a remote site's program.
 */
public class RemoteSiteTest {
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 picks a free port; that port is then released for ServerMachine.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		new ServerMachine(port).start();
	}

	static RemoteSite dialIn(String flag) throws Exception {
		RemoteSite site = new RemoteSite(InetAddress.getLoopbackAddress().getHostAddress(), port, flag);
		site.start();
		// Registration runs on the ServerThread, so this waits up to 100 × 50 ms = 5 s for the
		// flag.
		for (int i = 0; i < 100 && !ServerMachine.socketMap.containsKey(flag); i++) {
			Thread.sleep(50);
		}
		return site;
	}

	static AttdMachine remote(String flag, String ip) {
		AttdMachine am = new AttdMachine();
		am.setMacNo("R-" + flag);
		am.setMacIP(ip);
		am.setMacPort("4370");
		am.setMacClass("1zkem");
		am.setMacInter(1);
		am.setMacInterFlag(flag);
		return am;
	}

	@Test
	public void operationRunsAtTheRemoteSite() throws Exception {
		dialIn("site1");
		ZKEM.Machine zk = new ZKEM.Machine(true, 0);
		// Its own address outside 127.0.0.x, so no handler from the other test class is cached for
		// it.
		ZKEM.place("127.0.1.1:4370", zk);
		AttdMachine am = remote("site1", "127.0.1.1");
		am.setAsrList(AttrMachinePoolTest.list(AttrMachinePoolTest.record(1001, "0012345678")));
		am.setOperate("addOrUpdateUser");
		assertTrue(AttrMachinePool.execOperate(am));
		assertTrue(am.getMessage().contains("E1001 | 员工1001 | R-site1同步成功"));
		assertEquals(1, (int) am.getAsrList().get(0).getAsrSync());
		assertEquals("0012345678", zk.users.get("1001").card);

		am.setOperate("getAllUserInfo");
		assertTrue(AttrMachinePool.execOperate(am));
		assertEquals("读取R-site1用户信息:共计1条。", am.getMessage());
		assertEquals(1001, (int) am.getAsrList().get(0).getAsrEmpMachineNo());
	}

	@Test
	public void unregisteredOrGoneSiteIsUnreachable() throws Exception {
		AttdMachine am = remote("nosite", "127.0.1.2");
		am.setOperate("connectMachine");
		assertFalse(AttrMachinePool.execOperate(am));
		assertEquals("R-nosite外网标志[nosite]无法连接！", am.getMessage());

		// The site registers and then drops its link, leaving "site2" in socketMap with a closed
		// socket behind it.
		dialIn("site2").close();
		am.setMacInterFlag("site2");
		// the first call finds the link broken, later ones find the flag unreachable
		assertFalse(AttrMachinePool.execOperate(am));
		assertFalse(AttrMachinePool.execOperate(am));
		// macNo is still R-nosite from the first part.
		assertEquals("R-nosite外网标志[site2]无法连接！", am.getMessage());
	}
}
