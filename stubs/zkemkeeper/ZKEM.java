/*
 * Keeps placed machines in a static map by address and answers SDK calls from memory. connect_Net
 * and connect_Com only look the address up and compare comm passwords, where the real ZKEM object
 * reaches the device over the network or a serial line. Failures leave -7 for no machine at the
 * address, -6 for a password mismatch, -100 for a call of the wrong family, and 0 for no record or
 * the end of data.
 */
package zkemkeeper;

import com.hr.util.DateUtil;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the attendance machine's Windows COM SDK object zkemkeeper.ZKEM, and for the
 * machines it talks to, neither of which is on these machines. Machines are placed at an address
 * ("ip:port" on the network, "COM" + port number on a serial port) with place(); each keeps its
 * users, punch log and clock in memory. One ZKEM talks to one machine at a time. Black-and-white
 * machines take the plain calls, TFT machines the SSR_ ones. A failed call returns false and
 * leaves its code for GetLastError.
 */
public class ZKEM {

	public static class User {
		public String name;
		public String password;
		public int privilege;
		public boolean enabled;
		public String card;
		public final String[] templates = new String[10];
	}

	public static class Punch {
		final String enrollNo;
		final int verifyMode;
		final int inOutMode;
		final Date time;
		final int workcode;

		Punch(String enrollNo, int verifyMode, int inOutMode, Date time, int workcode) {
			this.enrollNo = enrollNo;
			this.verifyMode = verifyMode;
			this.inOutMode = inOutMode;
			this.time = time;
			this.workcode = workcode;
		}
	}

	public static class Machine {
		public final boolean tft;
		public final int password;
		public final Map<String, User> users = new LinkedHashMap<String, User>();
		public final List<Punch> log = new ArrayList<Punch>();
		private long clockOffset;

		public Machine(boolean tft, int password) {
			this.tft = tft;
			this.password = password;
		}

		public Date getClock() {
			return new Date(System.currentTimeMillis() + clockOffset);
		}

		public void setClock(Date time) {
			clockOffset = time.getTime() - System.currentTimeMillis();
		}

		/**
		 * Someone punches in at the machine.
		 */
		public void punch(String enrollNo, int verifyMode, int inOutMode, Date time, int workcode) {
			log.add(new Punch(enrollNo, verifyMode, inOutMode, time, workcode));
		}
	}

	private static final Map<String, Machine> machines = new ConcurrentHashMap<String, Machine>();

	public static void place(String address, Machine machine) {
		machines.put(address, machine);
	}

	private Machine conn;
	private int commPassword;
	private int lastError;
	private String cardForNext;
	private String cardOfLastRead;
	private Iterator<String> userCursor;
	private Iterator<Punch> logCursor;

	private boolean fail(int errorCode) {
		lastError = errorCode;
		return false;
	}

	private boolean connected() {
		return conn != null || fail(-1);
	}

	// TFT machines take the SSR_ calls only, black-and-white machines the others
	private boolean ready(boolean ssr) {
		return connected() && (conn.tft == ssr || fail(-100));
	}

	private User find(String enrollNo) {
		if (!connected()) {
			return null;
		}
		User user = conn.users.get(enrollNo);
		if (user == null) {
			fail(0);
		}
		return user;
	}

	public boolean SetCommPassword(int password) {
		commPassword = password;
		return true;
	}

	public boolean connect_Net(String ip, int port) {
		return connect(machines.get(ip + ":" + port));
	}

	public boolean connect_Com(int port, int machineNumber, int baudRate) {
		return connect(machines.get("COM" + port));
	}

	private boolean connect(Machine machine) {
		if (machine == null) {
			return fail(-7);
		}
		if (machine.password != commPassword) {
			return fail(-6);
		}
		conn = machine;
		return true;
	}

	public void Disconnect() {
		conn = null;
	}

	public boolean IsTFTMachine(int machineNumber) {
		return connected() && conn.tft;
	}

	public boolean GetLastError(Variant errorCode) {
		errorCode.put(lastError);
		return true;
	}

	/**
	 * Only checks the connection, whereas the SDK's RefreshData has the device refresh its data.
	 */
	public boolean RefreshData(int machineNumber) {
		return connected();
	}

	public boolean GetDeviceTime(int machineNumber, Variant year, Variant month, Variant day, Variant hour,
			Variant minute, Variant second) {
		if (!connected()) {
			return false;
		}
		putTime(conn.getClock(), year, month, day, hour, minute, second);
		return true;
	}

	public boolean SetDeviceTime2(int machineNumber, int year, int month, int day, int hour, int minute,
			int second) {
		if (!connected()) {
			return false;
		}
		conn.setClock(DateUtil.parseDateTimeToD(year, month, day, hour, minute, second));
		return true;
	}

	private static void putTime(Date time, Variant year, Variant month, Variant day, Variant hour,
			Variant minute, Variant second) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		year.put(cal.get(Calendar.YEAR));
		month.put(cal.get(Calendar.MONTH) + 1);
		day.put(cal.get(Calendar.DAY_OF_MONTH));
		hour.put(cal.get(Calendar.HOUR_OF_DAY));
		minute.put(cal.get(Calendar.MINUTE));
		second.put(cal.get(Calendar.SECOND));
	}

	// ---- users ----

	public boolean SetStrCardNumber(String card) {
		cardForNext = card;
		return true;
	}

	public boolean GetStrCardNumber(Variant card) {
		card.put(cardOfLastRead);
		return true;
	}

	public boolean SetUserInfo(int machineNumber, int enrollNo, String name, String password, int privilege,
			boolean enabled) {
		return ready(false) && writeUser(String.valueOf(enrollNo), name, password, privilege, enabled);
	}

	public boolean SSR_SetUserInfo(int machineNumber, String enrollNo, String name, String password,
			int privilege, boolean enabled) {
		return ready(true) && writeUser(enrollNo, name, password, privilege, enabled);
	}

	private boolean writeUser(String enrollNo, String name, String password, int privilege, boolean enabled) {
		User user = conn.users.computeIfAbsent(enrollNo, k -> new User());
		user.name = name;
		user.password = password;
		user.privilege = privilege;
		user.enabled = enabled;
		user.card = cardForNext;
		cardForNext = null;
		return true;
	}

	public boolean GetUserInfo(int machineNumber, int enrollNo, Variant name, Variant password, Variant privilege,
			Variant enabled) {
		return ready(false) && readUser(String.valueOf(enrollNo), name, password, privilege, enabled);
	}

	public boolean SSR_GetUserInfo(int machineNumber, String enrollNo, Variant name, Variant password,
			Variant privilege, Variant enabled) {
		return ready(true) && readUser(enrollNo, name, password, privilege, enabled);
	}

	private boolean readUser(String enrollNo, Variant name, Variant password, Variant privilege, Variant enabled) {
		User user = find(enrollNo);
		if (user == null) {
			return false;
		}
		name.put(user.name);
		password.put(user.password);
		privilege.put(user.privilege);
		enabled.put(user.enabled);
		cardOfLastRead = user.card;
		return true;
	}

	public boolean SetUserTmpExStr(int machineNumber, String enrollNo, int fingerIndex, int flag, String tmpData) {
		User user = find(enrollNo);
		if (user == null) {
			return false;
		}
		user.templates[fingerIndex] = tmpData;
		return true;
	}

	public boolean GetUserTmpExStr(int machineNumber, String enrollNo, int fingerIndex, int flag, Variant tmpData,
			Variant tmpLength) {
		User user = find(enrollNo);
		if (user == null) {
			return false;
		}
		String template = user.templates[fingerIndex];
		if (template == null) {
			return fail(0);
		}
		tmpData.put(template);
		tmpLength.put(template.length());
		return true;
	}

	public boolean ReadAllUserID(int machineNumber) {
		if (!connected()) {
			return false;
		}
		userCursor = new ArrayList<String>(conn.users.keySet()).iterator();
		return true;
	}

	/**
	 * Only checks the connection, whereas the SDK reads all templates into memory; here
	 * GetUserTmpExStr reads each template straight from its user.
	 */
	public boolean ReadAllTemplate(int machineNumber) {
		return connected();
	}

	public boolean GetAllUserInfo(int machineNumber, Variant enrollNo, Variant name, Variant password,
			Variant privilege, Variant enabled) {
		return ready(false) && nextUser(enrollNo, false, name, password, privilege, enabled);
	}

	public boolean SSR_GetAllUserInfo(int machineNumber, Variant enrollNo, Variant name, Variant password,
			Variant privilege, Variant enabled) {
		return ready(true) && nextUser(enrollNo, true, name, password, privilege, enabled);
	}

	private boolean nextUser(Variant enrollNo, boolean ssr, Variant name, Variant password, Variant privilege,
			Variant enabled) {
		if (userCursor == null || !userCursor.hasNext()) {
			return fail(0);
		}
		String no = userCursor.next();
		enrollNo.put(ssr ? no : Integer.valueOf(no));
		return readUser(no, name, password, privilege, enabled);
	}

	public boolean DeleteEnrollData(int machineNumber, int enrollNo, int eMachineNumber, int backupNumber) {
		return ready(false) && deleteUser(String.valueOf(enrollNo));
	}

	public boolean SSR_DeleteEnrollData(int machineNumber, String enrollNo, int backupNumber) {
		return ready(true) && deleteUser(enrollNo);
	}

	// removes the user with card and templates
	private boolean deleteUser(String enrollNo) {
		return conn.users.remove(enrollNo) != null || fail(0);
	}

	// ---- punch log ----

	public boolean ReadGeneralLogData(int machineNumber) {
		if (!connected()) {
			return false;
		}
		logCursor = new ArrayList<Punch>(conn.log).iterator();
		return true;
	}

	public boolean GetGeneralExtLogData(int machineNumber, Variant enrollNo, Variant verifyMode, Variant inOutMode,
			Variant year, Variant month, Variant day, Variant hour, Variant minute, Variant second,
			Variant workcode, Variant reserved) {
		return ready(false)
				&& nextPunch(enrollNo, false, verifyMode, inOutMode, year, month, day, hour, minute, second, workcode);
	}

	public boolean SSR_GetGeneralLogData(int machineNumber, Variant enrollNo, Variant verifyMode,
			Variant inOutMode, Variant year, Variant month, Variant day, Variant hour, Variant minute,
			Variant second, Variant workcode) {
		return ready(true)
				&& nextPunch(enrollNo, true, verifyMode, inOutMode, year, month, day, hour, minute, second, workcode);
	}

	private boolean nextPunch(Variant enrollNo, boolean ssr, Variant verifyMode, Variant inOutMode, Variant year,
			Variant month, Variant day, Variant hour, Variant minute, Variant second, Variant workcode) {
		if (logCursor == null || !logCursor.hasNext()) {
			return fail(0);
		}
		Punch punch = logCursor.next();
		enrollNo.put(ssr ? punch.enrollNo : Integer.valueOf(punch.enrollNo));
		verifyMode.put(punch.verifyMode);
		inOutMode.put(punch.inOutMode);
		workcode.put(punch.workcode);
		putTime(punch.time, year, month, day, hour, minute, second);
		return true;
	}

	public boolean ClearGLog(int machineNumber) {
		if (!connected()) {
			return false;
		}
		conn.log.clear();
		return true;
	}
}
