/*
 * Drives AttrMachinePool.execOperate against ZKEM machines placed at fresh loopback addresses.
 * place makes a machine and a matching AttdMachine in am, and exec sets operate and runs it.
 * record, list, user and at build inputs, users on the machine and March 2026 times. Most tests
 * repeat their checks for a black-and-white and a TFT machine through KINDS. The rest cover
 * retrying an unreachable address, reusing a connection, unknown operations, other machine classes
 * and wrong comm passwords.
 */
package machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hr.configuration.domain.AttdMachine;
import com.hr.examin.domain.AttdSyncRecord;
import com.hr.examin.domain.Attdoriginaldata;
import com.hr.profile.domain.Employee;
import com.hr.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import zkemkeeper.ZKEM;

/**
 * Each operation through AttrMachinePool.execOperate against the stand-in machine, on a
 * black-and-white and on a TFT machine, then the rules that the operations rest on.
 */
public class AttrMachinePoolTest {
	static final boolean[] KINDS = { false, true };
	private static int hosts = 1;

	AttdMachine am;

	// Handlers are cached per IP, so each machine gets its own loopback address.
	ZKEM.Machine place(boolean tft, int password) {
		String ip = "127.0.0." + (++hosts);
		ZKEM.Machine zk = new ZKEM.Machine(tft, password);
		ZKEM.place(ip + ":4370", zk);
		am = new AttdMachine();
		am.setMacNo("M" + hosts);
		am.setMacIP(ip);
		am.setMacPort("4370");
		am.setMacClass("1zkem");
		return zk;
	}

	boolean exec(String operate) {
		am.setOperate(operate);
		return AttrMachinePool.execOperate(am);
	}

	static AttdSyncRecord record(int machineNo, String card, String... temps) {
		Employee emp = new Employee();
		emp.setId("id" + machineNo);
		emp.setEmpDistinctNo("E" + machineNo);
		emp.setEmpName("员工" + machineNo);
		AttdSyncRecord asr = new AttdSyncRecord();
		asr.setAsrEmp(emp);
		asr.setAsrEmpMachineNo(machineNo);
		asr.setAsrEmpCardNo(card);
		asr.setAsrAuthLevel(0);
		// Pads the templates with nulls to ten slots, one per finger index 0 to 9.
		asr.setTempArr(Arrays.copyOf(temps, 10));
		return asr;
	}

	static List<AttdSyncRecord> list(AttdSyncRecord... asrs) {
		return new ArrayList<AttdSyncRecord>(Arrays.asList(asrs));
	}

	static ZKEM.User user(ZKEM.Machine zk, String enrollNo, String card, String template) {
		ZKEM.User user = new ZKEM.User();
		user.name = "员工" + enrollNo;
		user.card = card;
		user.templates[0] = template;
		zk.users.put(enrollNo, user);
		return user;
	}

	static Date at(int day, int hour, int minute, int second) {
		// Always 2026-03-day with milliseconds cleared, so two calls with the same arguments give
		// equal Dates.
		return DateUtil.parseDateTimeToD(2026, 3, day, hour, minute, second);
	}

	@Test
	public void connectMachineOverNetworkAndSerialPort() {
		for (boolean tft : KINDS) {
			place(tft, 0);
			assertTrue(exec("connectMachine"));
			assertEquals("连接" + am.getMacNo() + "成功。", am.getMessage());
		}
		place(false, 0);
		// A port of 10 or less is a serial port, so port "3" reaches the machine placed at "COM3".
		ZKEM.place("COM3", new ZKEM.Machine(false, 0));
		am.setMacPort("3");
		assertTrue(exec("connectMachine"));
	}

	@Test
	public void clearConnectionsDisconnects() {
		for (boolean tft : KINDS) {
			place(tft, 0);
			assertTrue(exec("connectMachine"));
			assertTrue(exec("clearConnections"));
			assertEquals(am.getMacNo() + "连接已断开！", am.getMessage());
			// getAmh returns the cached handler for am, which still exists after the disconnect
			// but has connStatus false.
			assertFalse(AttrMachinePool.getAmh(am).isConnStatus());
		}
	}

	@Test
	public void syncMachineTimeSetsTheClockToNow() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			zk.setClock(at(1, 8, 0, 0));
			assertTrue(exec("syncMachineTime"));
			// The message shows the old clock, then " -> " and the new one; the clock must end
			// within 5 s of now.
			assertTrue(am.getMessage(), am.getMessage().contains(":2026-03-01 08:00:00 -> "));
			assertTrue(Math.abs(zk.getClock().getTime() - System.currentTimeMillis()) < 5000);
		}
	}

	@Test
	public void addOrUpdateUserWritesUsersWithCardAndFingers() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			am.setMacHasFinger(1);
			AttdSyncRecord admin = record(1001, "0012345678", "T0", "T1");
			admin.setAsrAuthLevel(3);
			admin.setAsrPassword("123");
			AttdSyncRecord plain = record(1002, null);
			am.setAsrList(list(admin, plain));
			assertTrue(exec("addOrUpdateUser"));
			assertEquals(1, (int) admin.getAsrSync());
			assertEquals(1, (int) plain.getAsrSync());
			// Only the two non-null template slots, T0 and T1, are counted.
			assertEquals(2, (int) admin.getAsrEmpFingerNos());
			ZKEM.User user = zk.users.get("1001");
			assertEquals("员工1001", user.name);
			assertEquals("0012345678", user.card);
			assertEquals(3, user.privilege);
			assertEquals("123", user.password);
			assertEquals("T1", user.templates[1]);
			assertTrue(zk.users.containsKey("1002"));
		}
	}

	@Test
	public void getUserInfoReadsTheNamedUsers() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			am.setMacHasFinger(1);
			ZKEM.User user = user(zk, "1001", "0012345678", "T0");
			user.privilege = 3;
			user.password = "123";
			am.setAsrList(list(record(1001, null), record(1002, null)));
			assertTrue(exec("getUserInfo"));
			// One missing user does not fail the call: the message names it, and it drops out of
			// asrList, leaving one record.
			assertTrue(am.getMessage().contains("E1002 | 员工1002 | " + am.getMacNo() + "读取失败"));
			assertEquals(1, am.getAsrList().size());
			AttdSyncRecord read = am.getAsrList().get(0);
			assertEquals("0012345678", read.getAsrEmpCardNo());
			assertEquals(3, (int) read.getAsrAuthLevel());
			assertEquals("123", read.getAsrPassword());
			assertEquals("T0", read.getTempArr()[0]);
			assertEquals(1, (int) read.getAsrEmpFingerNos());
		}
	}

	@Test
	public void deleteUsersRemovesTheNamedUsers() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			user(zk, "1001", null, null);
			user(zk, "1002", null, null);
			AttdSyncRecord asr = record(1001, null);
			am.setAsrList(list(asr));
			assertTrue(exec("deleteUsers"));
			assertEquals(1, (int) asr.getAsrSync());
			// Only the named user goes; 1002 stays.
			assertEquals(Arrays.asList("1002"), new ArrayList<String>(zk.users.keySet()));
		}
	}

	@Test
	public void getAllUserInfoReadsEveryUser() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			am.setMacHasFinger(1);
			user(zk, "1001", "0012345678", "T0");
			user(zk, "1002", null, null);
			assertTrue(exec("getAllUserInfo"));
			assertEquals("读取" + am.getMacNo() + "用户信息:共计2条。", am.getMessage());
			AttdSyncRecord first = am.getAsrList().get(0);
			assertEquals(1001, (int) first.getAsrEmpMachineNo());
			assertEquals("员工1001", first.getAsrEmp().getEmpName());
			assertEquals("0012345678", first.getAsrEmpCardNo());
			assertEquals("T0", first.getTempArr()[0]);
			assertEquals(1002, (int) am.getAsrList().get(1).getAsrEmpMachineNo());
		}
	}

	@Test
	public void getAllCardDataKeepsOnePunchPerEmployeeAndMinuteWithinTheDates() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			zk.punch("1001", 1, 0, at(2, 8, 1, 12), 0);
			zk.punch("1001", 1, 0, at(2, 8, 1, 47), 0);
			zk.punch("1002", 1, 0, at(2, 8, 5, 0), 0);
			zk.punch("1001", 1, 0, at(1, 8, 0, 0), 0);
			zk.punch("1001", 1, 1, at(2, 17, 30, 0), 0);
			am.setAsrList(list(record(1001, null)));
			am.setSyncStartDate(at(2, 0, 0, 0));
			am.setSyncEndDate(at(2, 23, 59, 59));
			assertTrue(exec("getAllCardData"));
			// All 5 punches are read. 08:01:47 shares a minute with 08:01:12, the day-1 punch lies
			// before syncStartDate, and 1002 has no record in asrList, so 08:01 and 17:30 are
			// kept.
			assertEquals(am.getMacNo() + "读卡成功:缓存5条，保存2条。", am.getMessage());
			List<Attdoriginaldata> aods = am.getAodList();
			assertEquals("id100120260302080100", aods.get(0).getAodId());
			assertEquals(at(2, 0, 0, 0), aods.get(0).getAodAttdDate());
			assertEquals(at(2, 17, 30, 0), aods.get(1).getAodCardTime());
			assertEquals(1, (int) aods.get(1).getAodClass());
		}
	}

	@Test
	public void clearCardDataEmptiesThePunchLog() {
		for (boolean tft : KINDS) {
			ZKEM.Machine zk = place(tft, 0);
			zk.punch("1001", 1, 0, new Date(), 0);
			assertTrue(exec("clearCardData"));
			assertTrue(zk.log.isEmpty());
		}
	}

	@Test
	public void unreachableMachineFailsAfterItsAttemptsAndALaterAttemptReachesIt() {
		place(false, 0);
		am.setMacPort("4371");
		// Nothing is placed at port 4371, so every attempt goes unanswered.
		assertFalse(exec("connectMachine"));
		assertEquals("连接" + am.getMacNo() + "失败:命令未得到响应！", am.getMessage());
		String address = am.getMacIP() + ":4371";
		// The thread places a machine at that address while the second exec is still trying, and
		// that exec then connects.
		new Thread(() -> {
			AbsAttrMachineHandler.sleeping(10);
			ZKEM.place(address, new ZKEM.Machine(false, 0));
		}).start();
		assertTrue(exec("connectMachine"));
	}

	@Test
	public void connectionIsReusedWhileUnderThirtyMinutesOld() {
		ZKEM.Machine zk = place(false, 0);
		user(zk, "1001", null, null);
		am.setAsrList(list(record(1001, null)));
		assertTrue(exec("getUserInfo"));
		// another machine, without the user, takes the address
		ZKEM.place(am.getMacIP() + ":4370", new ZKEM.Machine(false, 0));
		// The handler still holds its connection to the first machine, so user 1001 is found
		// again.
		assertTrue(exec("getUserInfo"));
		// Backdating lastConnDate past thirty minutes forces a reconnect to the new machine, which
		// has no user, so nothing is read and the call fails.
		AttrMachinePool.getAmh(am).lastConnDate = new Date(System.currentTimeMillis() - 31 * 60 * 1000L);
		assertFalse(exec("getUserInfo"));
	}

	@Test
	public void unknownOperationFailsAndDisconnects() {
		place(true, 0);
		assertFalse(exec("readEverything"));
		assertEquals("网络故障，操作" + am.getMacNo() + "失败，请稍后再试！", am.getMessage());
		assertFalse(AttrMachinePool.getAmh(am).isConnStatus());
	}

	@Test
	public void otherMachineClassIsRefusedEachTime() {
		place(false, 0);
		am.setMacClass("2other");
		for (int i = 0; i < 2; i++) {
			// The message is cleared each round, so the second check can't pass on a leftover
			// message.
			am.setMessage(null);
			assertFalse(exec("connectMachine"));
			assertEquals("考勤机类型不支持！", am.getMessage());
		}
	}

	@Test
	public void wrongCommPasswordFailsTheConnect() {
		place(false, 123);
		// The machine expects 123, so 5 is refused; once the passwords match, the same AttdMachine
		// connects.
		am.setMacPassword(5);
		assertFalse(exec("connectMachine"));
		assertEquals("连接" + am.getMacNo() + "失败:连接未通过认证，有可能有密码！", am.getMessage());
		am.setMacPassword(123);
		assertTrue(exec("connectMachine"));
	}
}
