package example;

import com.hr.configuration.domain.AttdMachine;
import com.hr.examin.domain.AttdSyncRecord;
import com.hr.examin.domain.Attdoriginaldata;
import com.hr.profile.domain.Employee;
import com.hr.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import machine.AttrMachinePool;
import org.apache.commons.lang.StringUtils;
import zkemkeeper.ZKEM;

/**
 * 示例：扮演HR系统。在本机回环地址放一台替身考勤机并记几次刷卡，然后写入两个用户、
 * 读取所有用户、读取刷卡数据，并打印每次的结果和信息。
 */
public class HrSystemExample {

	public static void main(String[] args) {
		// A black-and-white machine (not TFT) with comm password 0; the AttdMachine below leaves
		// macPassword null, which its field comment treats as no password.
		ZKEM.Machine zk = new ZKEM.Machine(false, 0);
		ZKEM.place("127.0.0.1:4370", zk);
		long now = System.currentTimeMillis();
		// Times count back from now: 3 * 3600 * 1000L = 10,800,000 ms is three hours. The L keeps
		// the product in long arithmetic; the third punch has inOutMode 1.
		zk.punch("1001", 1, 0, new Date(now - 3 * 3600 * 1000L), 0);
		zk.punch("1002", 1, 0, new Date(now - 2 * 3600 * 1000L), 0);
		zk.punch("1001", 1, 1, new Date(now - 600 * 1000L), 0);

		AttdMachine am = new AttdMachine();
		am.setMacNo("前台考勤机");
		am.setMacIP("127.0.0.1");
		am.setMacPort("4370");
		am.setMacClass("1zkem");
		List<AttdSyncRecord> asrList = new ArrayList<AttdSyncRecord>();
		asrList.add(record("e1", "E001", "张三", 1001, "0012345678"));
		// E002 has no card; the listing prints its card as an empty string through defaultString.
		asrList.add(record("e2", "E002", "李四", 1002, null));

		am.setAsrList(asrList);
		run(am, "addOrUpdateUser");
		run(am, "getAllUserInfo");
		for (AttdSyncRecord asr : am.getAsrList()) {
			System.out.println("  " + asr.getAsrEmpMachineNo() + " " + asr.getAsrEmp().getEmpName() + " 卡号"
					+ StringUtils.defaultString(asr.getAsrEmpCardNo()));
		}
		// getAllUserInfo has replaced asrList with the users read from the machine, so the two
		// records sent are put back before getAllCardData, which takes each punch's Employee from
		// asrList.
		am.setAsrList(asrList);
		run(am, "getAllCardData");
		for (Attdoriginaldata aod : am.getAodList()) {
			System.out.println("  " + aod.getAttdEmp().getEmpName() + " " + DateUtil.formatDateTime(aod.getAodCardTime()));
		}
	}

	private static AttdSyncRecord record(String id, String distinctNo, String name, int machineNo, String cardNo) {
		Employee emp = new Employee();
		emp.setId(id);
		emp.setEmpDistinctNo(distinctNo);
		emp.setEmpName(name);
		AttdSyncRecord asr = new AttdSyncRecord();
		asr.setAsrEmp(emp);
		asr.setAsrEmpMachineNo(machineNo);
		asr.setAsrEmpCardNo(cardNo);
		asr.setAsrAuthLevel(0);
		return asr;
	}

	private static void run(AttdMachine am, String operate) {
		am.setOperate(operate);
		boolean ok = AttrMachinePool.execOperate(am);
		System.out.println(operate + ": " + ok + "\n" + am.getMessage());
	}
}
