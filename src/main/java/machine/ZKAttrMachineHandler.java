/*
 * Drives an attendance device through a COM dispatch object via JACOB: connecting, setting its
 * clock, pushing, reading and deleting users and fingerprints, and downloading or clearing punch
 * logs. The operations share the dispatch object, the device number and the TFT flag, and
 * `doConnMachine` sets the last two, so it has to succeed before any other call. The flag decides
 * which of two COM function names and argument types each method uses. Results go back on the
 * `AttdMachine` as message text, a replaced user or punch list, and per-record sync flags (0
 * failed, 1 done). Methods that write to the device finish with `refreshData`.
 */
package machine;

import com.hr.configuration.domain.AttdMachine;
import com.hr.examin.domain.AttdSyncRecord;
import com.hr.examin.domain.Attdoriginaldata;
import com.hr.profile.domain.Employee;
import com.hr.util.DateUtil;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Function: 中控考勤机：考勤记录处理
 * 
 */
public class ZKAttrMachineHandler extends AbsAttrMachineHandler {
	/**
	 * 中控COM接口
	 */
	private Dispatch comObjOri = new Dispatch("zkemkeeper.ZKEM");
	/**
	 * 考勤机标识（连接）
	 */
	private int dwMachineNumber = 36;
	/**
	 * 机型
	 */
	private boolean isTFT = false;

	public int getDwMachineNumber() {
		return dwMachineNumber;
	}

	/**
	 * Every COM call here passes this value as the device number. `doConnMachine` overwrites it
	 * with 1 on a serial connection, and it stays 1 for later calls on this instance.
	 */
	public void setDwMachineNumber(int dwMachineNumber) {
		this.dwMachineNumber = dwMachineNumber;
	}

	/**
	 * Stays false until `doConnMachine` asks the device.
	 */
	public boolean isTFT() {
		return isTFT;
	}

	public void setTFT(boolean isTFT) {
		this.isTFT = isTFT;
	}

	/**
	 * Sets the comm password if there is one, then opens a serial or network link, then asks the
	 * device whether it is TFT. On a failure it writes the message and returns false before any
	 * later step.
	 */
	@Override
	public boolean doConnMachine(AttdMachine am) {
		Variant rs = null;
		// A null or zero password skips `SetCommPassword` entirely.
		if (am.getMacPassword() != null && am.getMacPassword() != 0) {
			rs = Dispatch.call(comObjOri, "SetCommPassword", am.getMacPassword());
			if (!rs.getBoolean()) {
				am.setMessage(MessageFormat.format(msgConnFail, am.getMacNo(), "不能设置通讯密码" + this.getErrorString()));
				log.info("(Connect ZK Machine Fail)" + am.getMessage());
				return false;
			}
		}
		//考勤机连接，端口号不大于10为串口，否则为网络
		if (Integer.parseInt(am.getMacPort()) <= 10) {
			this.setDwMachineNumber(1);
			rs = Dispatch.call(comObjOri, "connect_Com",//
					Integer.parseInt(am.getMacPort()), this.getDwMachineNumber(), 115200);
		} else {
			rs = Dispatch.call(comObjOri, "connect_Net", am.getMacIP(), Integer.parseInt(am.getMacPort()));
		}
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgConnFail, am.getMacNo(), this.getErrorString()));
			log.info("(Connect ZK Machine Fail)" + am.getMessage());
			return false;
		}
		//是否是TFT机器
		rs = Dispatch.call(comObjOri, "IsTFTMachine", this.getDwMachineNumber());
		// Each successful connect replaces the flag. The user and log methods read it to pick the
		// SSR_ or plain function name and the enroll-number type.
		this.setTFT(rs.getBoolean());

		am.setMessage(MessageFormat.format(msgConnSucc, am.getMacNo()));
		log.info("(Connect ZK Machine Succ)" + am.getMessage());
		return true;
	}

	/**
	 * Reads the device clock only so the message can show it, then writes the host's current time.
	 * A failed read stops the method before any write.
	 */
	@Override
	public boolean doSyncMachineTime(AttdMachine am) {
		Variant year = new Variant(0, true);
		Variant month = new Variant(0, true);
		Variant day = new Variant(0, true);
		Variant hour = new Variant(0, true);
		Variant minute = new Variant(0, true);
		Variant second = new Variant(0, true);
		Variant rs = Dispatch.call(comObjOri, "GetDeviceTime", this
				.getDwMachineNumber(), year, month, day, hour, minute, second);
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgSyncTimeFail, am.getMacNo(), "获取设备时间失败！"));
			log.info("(Sync ZK Machine Time Fail)" + am.getMessage());
			return false;
		}
		// The six Variants were filled by reference in `GetDeviceTime`. Here they become a `Date`
		// used only in the messages.
		Date currTime = DateUtil.parseDateTimeToD(//
				(Integer) year.toJavaObject(), (Integer) month.toJavaObject(), (Integer) day
						.toJavaObject(), (Integer) hour.toJavaObject(), (Integer) minute
						.toJavaObject(), (Integer) second.toJavaObject());

		Date syncTime = new Date();
		// `Calendar.MONTH` counts from zero, so March gives 2 and is sent as 3.
		Calendar cal = Calendar.getInstance();
		cal.setTime(syncTime);
		rs = Dispatch.call(comObjOri, "SetDeviceTime2", this
				.getDwMachineNumber(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal
				.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal
				.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
		// The failure message shows the device time read earlier, so the user can see how far it
		// differs.
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgSyncTimeFail, am.getMacNo(), "设备时间是"
					+ DateUtil.formatDateTime(currTime) + "！"));
			log.info("(Sync ZK Machine Time Fail)" + am.getMessage());
			return false;
		}
		am.setMessage(MessageFormat.format(msgSyncTimeSucc, am.getMacNo(), DateUtil
				.formatDateTime(currTime), DateUtil.formatDateTime(syncTime)));
		log.info("(Sync ZK Machine Time Succ)" + am.getMessage());
		return true;
	}

	/**
	 * The result of `Disconnect` is not checked, so the close message is always set.
	 */
	@Override
	public void doDisConnMachine(AttdMachine am) {
		Dispatch.call(comObjOri, "Disconnect");
		am.setMessage(MessageFormat.format(msgCloseConn, am.getMacNo()));
		log.info("(Disconnect ZK Machine)" + am.getMessage());
	}

	/**
	 * Pushes each sync record to the device: card number, then user info, then fingerprints.
	 * Failure messages and success messages add up in one text. Returns true if at least one
	 * record fully succeeded. `refreshData` runs once after the loop whatever happened.
	 */
	@Override
	public boolean doAddOrUpdateUser(AttdMachine am) {
		boolean retBol = false;

		List<AttdSyncRecord> asrs = am.getAsrList();
		Variant rs = null;
		String msg = "";

		String functionTemp = "SetUserTmpExStr";
		String functionUser = this.isTFT() ? "SSR_SetUserInfo" : "SetUserInfo";//TFT和BW机器函数名不同

		for (AttdSyncRecord asr : asrs) {
			// Reset first so a record that fails at any step ends with flag 0.
			asr.setAsrSync(0);

			// 1：设置卡号
			//	a: 如果员工有卡号，且无指纹机器，则需要设置卡号
			//	b: 如果是指纹机器，则需要设置卡号
			if (//
			((!StringUtils.isEmpty(asr.getAsrEmpCardNo())) && (am.getMacHasFinger() == 0))//
					|| (am.getMacHasFinger() == 1)) {
				// The card is set only when a non-fingerprint device gets an employee who has a
				// card number. On a fingerprint device it is set every time, even when the card
				// number is empty. `SetStrCardNumber` takes no device number and is called just
				// before the user-info call of the same record.
				rs = Dispatch.call(comObjOri, "SetStrCardNumber", asr.getAsrEmpCardNo());
				if (!rs.getBoolean()) {
					msg += MessageFormat.format(//
							msgEmpSyncFail, //
							asr.getAsrEmp().getEmpDistinctNo(), //
							asr.getAsrEmp().getEmpName(), //
							am.getMacNo(), //
							"设置考勤卡" + asr.getAsrEmpCardNo() + "失败！");
					// A failed card skips the user info and fingerprints for this record, and its
					// flag stays 0.
					continue;
				}
			}
			//1：设置用户信息
			rs = Dispatch.call(comObjOri, functionUser, //
					this.getDwMachineNumber(), // 机器编号
					asr.getAsrEmpMachineNo(), // 用户号码
					asr.getAsrEmp().getEmpName(), // 用户名
					asr.getAsrPassword(), // 密码
					asr.getAsrAuthLevel(), // 用户权限
					1// enabled 可用
			);
			// A failed user-info call drops the record before fingerprints and the success
			// message.
			if (!rs.getBoolean()) {
				msg += MessageFormat.format(msgEmpSyncFail, //
						asr.getAsrEmp().getEmpDistinctNo(), //
						asr.getAsrEmp().getEmpName(), //
						am.getMacNo(), //
						"设置用户信息失败！"//
				);
				continue;
			}

			String msgSucc = "";
			if (asr.getAsrEmp() != null) {
				msgSucc += "[" + asr.getAsrEmp().getEmpName() + "]";
			}
			if (!StringUtils.isEmpty(asr.getAsrEmpCardNo())) {
				msgSucc += "[卡号" + asr.getAsrEmpCardNo() + "]";
			}

			//2：指纹注册
			String[] fingers = asr.getTempArr();
			// Fingerprints are uploaded only on a fingerprint device and only when the first slot
			// holds data.
			if (//
			(am.getMacHasFinger() == 1)//
					&& (fingers != null) //
					&& (!StringUtils.isEmpty(fingers[0]))//
			) {
				int fingerNum = 0;
				// Stops at the first empty slot, and the slot index is the fingerprint ID.
				// Example: ["a","b","",...] uploads IDs 0 and 1. A rejected upload is just not
				// counted: it neither stops the loop nor fails the record.
				for (int i = 0; i < fingers.length; i++) {
					if (StringUtils.isEmpty(fingers[i])) {
						break;
					}
					rs = Dispatch.call(comObjOri, functionTemp, //
							this.getDwMachineNumber(),//
							asr.getAsrEmpMachineNo() + "", // 用户号码
							i, // 指纹ID
							1, // 指纹标志
							fingers[i] //指纹数据
							);
					if (rs.getBoolean()) {
						fingerNum++;
					}
				}
				msgSucc += "[指纹" + fingerNum + "枚]";
				asr.setAsrEmpFingerNos(fingerNum);
			}

			// Level 3 is tagged as administrator in the message.
			if (asr.getAsrAuthLevel() == 3) {
				msgSucc += "[管理员]";
			}

			if (!StringUtils.isEmpty(asr.getAsrPassword())) {
				msgSucc += "[有密码]";
			}
			msg += MessageFormat.format(msgEmpSyncSucc, //
					asr.getAsrEmp().getEmpDistinctNo(), //
					asr.getAsrEmp().getEmpName(), //
					am.getMacNo(), //
					msgSucc//
			);
			// Reached only after the user-info call succeeded. Fingerprint results do not affect
			// the flag.
			asr.setAsrSync(1);
			retBol = true;
		}
		// Runs even when no record succeeded, and its result is ignored.
		this.refreshData();

		am.setMessage(msg);
		return retBol;
	}

	/**
	 * Reads each requested user back from the device into a new record. The employee comes from
	 * the request and the other values come from the device. The machine's list is then replaced
	 * with only the users found, so failed ones drop out. Returns false when none was found.
	 */
	@Override
	public boolean doGetUserInfo(AttdMachine am) {
		List<AttdSyncRecord> asrs = am.getAsrList();
		Variant rs = null;
		String msg = "";

		List<AttdSyncRecord> asrsReturn = new ArrayList<AttdSyncRecord>();

		for (AttdSyncRecord asr : asrs) {
			Variant name = new Variant("", true);
			Variant pass = new Variant("", true);
			Variant priv = new Variant(0, true);
			Variant enabled = new Variant(true, true);
			Variant cardNo = new Variant("", true);
			Variant tempStr = new Variant("", true);
			Variant tempStrLength = new Variant(0, true);

			int empMachineNo = asr.getAsrEmpMachineNo();
			String functionTemp = "GetUserTmpExStr";
			String functionUser = this.isTFT() ? "SSR_GetUserInfo" : "GetUserInfo";//TFT和BW机器函数名不同
			// The TFT function takes the enroll number as a string and the other takes it as an
			// int. Name, password, privilege and enabled are filled by reference.
			rs = Dispatch.call(comObjOri, functionUser, this.getDwMachineNumber(),//
					this.isTFT() ? empMachineNo + "" : empMachineNo, //
					name, pass, priv, enabled);
			if (!rs.getBoolean()) {
				msg += MessageFormat.format(msgGetUserFail, //
						asr.getAsrEmp().getEmpDistinctNo(), //
						asr.getAsrEmp().getEmpName(), //
						am.getMacNo(), //
						this.getErrorString()//
				);
				continue;
			}

			// The result is not checked. The card number is taken from the Variant as it stands
			// afterwards.
			rs = Dispatch.call(comObjOri, "GetStrCardNumber", cardNo);

			// Ten slots cover fingerprint IDs 0–9. Slots after the first missing one stay null.
			String[] tempArr = new String[10];
			int fingerNum = 0;
			// 指纹机器：读取指纹
			if (am.getMacHasFinger() == 1) { //指纹机器
				for (int i = 0; i <= 9; i++) {
					rs = Dispatch.call(comObjOri, functionTemp, this //
							.getDwMachineNumber(), empMachineNo + "", // 用户号码
							i, // 指纹ID
							1, // 指纹标志
							tempStr, //指纹数据
							tempStrLength);
					// A failed call or a zero-length template ends the read, so IDs after a gap
					// are never fetched.
					if (!rs.getBoolean() || (Integer) tempStrLength.toJavaObject() == 0) {
						break;
					}
					tempArr[i] = (String) tempStr.toJavaObject();
					fingerNum++;
				}
			}

			AttdSyncRecord rec = new AttdSyncRecord();
			rec.setAsrEmp(asr.getAsrEmp());
			rec.setAsrEmpMachineNo(empMachineNo);
			rec.setAsrEmpCardNo((String) cardNo.toJavaObject());
			rec.setAsrAuthLevel((Integer) priv.toJavaObject());
			rec.setAsrPassword((String) pass.toJavaObject());
			rec.setTempArr(tempArr);
			rec.setAsrEmpFingerNos(fingerNum);

			// The name shown comes from the device. The card, admin and password tags use the
			// values of the requested record.
			String msgSucc = "[" + name.toJavaObject() + "]";
			if (!StringUtils.isEmpty(asr.getAsrEmpCardNo())) {
				msgSucc += "[卡号" + asr.getAsrEmpCardNo() + "]";
			}
			if (fingerNum > 0) {
				msgSucc += "[指纹" + fingerNum + "枚]";
			}
			if (asr.getAsrAuthLevel() == 3) {
				msgSucc += "[管理员]";
			}
			if (!StringUtils.isEmpty(asr.getAsrPassword())) {
				msgSucc += "[有密码]";
			}
			msg += MessageFormat.format(msgGetUserSucc, //
					asr.getAsrEmp().getEmpDistinctNo(), //
					asr.getAsrEmp().getEmpName(), //
					am.getMacNo(), //
					msgSucc//
			);

			asrsReturn.add(rec);
		}

		am.setMessage(msg);
		am.setAsrList(asrsReturn);

		if (asrsReturn.size() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * `ReadAllUserID` loads the user table, and on fingerprint devices `ReadAllTemplate` loads the
	 * templates. The loop then walks the users one call at a time. The same by-reference Variants
	 * are reused for every user, so each value must be copied out before the next call.
	 */
	@Override
	public boolean doGetAllUserInfo(AttdMachine am) {
		Variant rs = Dispatch.call(comObjOri, "ReadAllUserID", this //
				.getDwMachineNumber());
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgGetAllUserFail, am.getMacNo()));
			log.info("(Get ZK Machine All User Info Fail)" + am.getMessage());
			return false;
		}
		// 指纹机器：读取所有指纹数据到内存
		if (am.getMacHasFinger() == 1) { //指纹机器
			// The result is not checked, so template reads below may just find nothing.
			rs = Dispatch.call(comObjOri, "ReadAllTemplate", this //
					.getDwMachineNumber());
		}

		// The Variant type must match what the chosen function writes: a string for TFT, an int
		// otherwise.
		Variant enrollNo = this.isTFT() ? new Variant("", true) : new Variant(0, true);
		Variant name = new Variant("", true);
		Variant pass = new Variant("", true);
		Variant priv = new Variant(0, true);
		Variant enabled = new Variant(true, true);
		Variant cardNo = new Variant("", true);
		Variant tempStr = new Variant("", true);
		Variant tempStrLength = new Variant(0, true);

		String functionUser = this.isTFT() ? "SSR_GetAllUserInfo" : "GetAllUserInfo";//TFT和BW机器函数名不同
		String functionTemp = "GetUserTmpExStr";

		List<AttdSyncRecord> recList = new ArrayList<AttdSyncRecord>();
		// Each true return fills the Variants with the next user. The first false return ends the
		// walk.
		while (Dispatch.call(comObjOri, functionUser, this.getDwMachineNumber(),//
				enrollNo, //
				name, pass, priv, enabled//
		).getBoolean()) {
			Dispatch.call(comObjOri, "GetStrCardNumber", cardNo);

			String[] tempArr = new String[10];
			int fingerNum = 0;
			// 指纹机器：读取指纹
			if (am.getMacHasFinger() == 1) { //指纹机器
				for (int i = 0; i <= 9; i++) {
					rs = Dispatch.call(comObjOri, functionTemp, this //
							.getDwMachineNumber(), enrollNo + "", // 用户号码
							i, // 指纹ID
							1, // 指纹标志
							tempStr, //指纹数据
							tempStrLength);
					if (!rs.getBoolean() || (Integer) tempStrLength.toJavaObject() == 0) {
						break;
					}
					tempArr[i] = (String) tempStr.toJavaObject();
					fingerNum++;
				}
			}

			AttdSyncRecord asr = new AttdSyncRecord();

			// The employee holds only the device name, with no id or other profile fields.
			Employee emp = new Employee();
			emp.setEmpName((String) name.toJavaObject());
			asr.setAsrEmp(emp);
			// A TFT enroll number comes as a string and is parsed, so a non-numeric one throws
			// `NumberFormatException`.
			asr.setAsrEmpMachineNo(this.isTFT() ? Integer.parseInt((String) enrollNo.toJavaObject())
					: (Integer) enrollNo.toJavaObject());
			asr.setAsrEmpCardNo((String) cardNo.toJavaObject());
			asr.setAsrAuthLevel((Integer) priv.toJavaObject());
			asr.setAsrPassword((String) pass.toJavaObject());
			asr.setTempArr(tempArr);
			asr.setAsrEmpFingerNos(fingerNum);
			recList.add(asr);
		}
		am.setMessage(MessageFormat.format(msgGetAllUserSucc, am.getMacNo(), recList.size()));
		// With no users the list on the machine is not replaced, and the result is false.
		if (recList.size() == 0) {
			log.info("(Get ZK Machine All User Info No Data)" + am.getMessage());
			return false;
		}
		am.setAsrList(recList);
		log.info("(Get ZK Machine All User Info Succ)" + am.getMessage());
		return true;
	}

	/**
	 * Deletes each record's user from the device with the same flag rules as the push: 0 first, 1
	 * on success. Returns true if any deletion succeeded.
	 */
	@Override
	public boolean doDeleteUsers(AttdMachine am) {
		boolean retBol = false;

		String msg = "";
		List<AttdSyncRecord> asrList = am.getAsrList();
		for (AttdSyncRecord asr : asrList) {
			asr.setAsrSync(0);
			// When the employee is null, the message falls back to this text and the machine
			// number. It only reaches `getAsrEmp` when the employee is non-null.
			String param0 = "员工为空";
			String param1 = asr.getAsrEmpMachineNo().toString();
			if (asr.getAsrEmp() != null) {
				param0 = asr.getAsrEmp().getEmpDistinctNo();
				param1 = asr.getAsrEmp().getEmpName();
			}
			Variant rs = null;
			// TFT和BW机器参数顺序不一致
			if (this.isTFT()) {
				rs = Dispatch.call(comObjOri, "SSR_DeleteEnrollData", this.getDwMachineNumber(), asr
						.getAsrEmpMachineNo()
						+ "", 12);
			} else {
				rs = Dispatch.call(
						comObjOri, "DeleteEnrollData", this.getDwMachineNumber(), //
						asr.getAsrEmpMachineNo(), //
						this.getDwMachineNumber(), //
						12 //
						);
			}
			if (!rs.getBoolean()) {
				msg += MessageFormat.format(msgDeleteUserFail, //
						param0, //
						param1, //
						am.getMacNo(), //
						this.getErrorString()//
				);
				continue;
			}
			msg += MessageFormat.format(msgDeleteUserSucc, //
					param0, //
					param1, //
					am.getMacNo()//
			);
			asr.setAsrSync(1);
			retBol = true;
		}
		this.refreshData();
		am.setMessage(msg);
		return retBol;
	}

	/**
	 * `ReadGeneralLogData` loads the punch log, then the loop reads it one entry at a time.
	 * Entries are kept only for known machine numbers within the date range, and duplicates are
	 * dropped. The kept entries go to the machine's record list. Returns false when none was kept.
	 */
	@Override
	public boolean doGetAllCardData(AttdMachine am) {
		Variant enrollNoBW = new Variant(0, true);
		Variant enrollNoTFT = new Variant("", true);
		Variant verifyMode = new Variant(0, true);
		Variant inOutMode = new Variant(0, true);
		Variant year = new Variant(0, true);
		Variant month = new Variant(0, true);
		Variant day = new Variant(0, true);
		Variant hour = new Variant(0, true);
		Variant minute = new Variant(0, true);
		Variant second = new Variant(0, true);
		Variant workcode = new Variant(0, true);
		Variant reserved = new Variant(0, true);

		log.info("(Get ZK Machine Card Data Prepare)" + MessageFormat.format(//
				msgGetCardStart, am.getMacNo() + "准备"//
				));
		Variant rs = Dispatch.call(comObjOri, "ReadGeneralLogData", this//
				.getDwMachineNumber());
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgGetCardFail, am.getMacNo()));
			log.info("(Get ZK Machine Card Data Fail)" + am.getMessage());
			return false;
		}
		log.info("(Get ZK Machine Card Data Start)" + MessageFormat.format(//
				msgGetCardStart, am.getMacNo()//
				));
		// Maps the machine number as a string to the employee. If two records share a number, the
		// later one wins.
		Map<String, Employee> empMap = new HashMap<String, Employee>();
		for (AttdSyncRecord rec : am.getAsrList()) {
			empMap.put(rec.getAsrEmpMachineNo().toString(), rec.getAsrEmp());
		}

		String function = null;
		// The args array holds the same Variant objects, so each `callN` refreshes them in place
		// and the loop reads them afterwards.
		Object[] args = null;
		if (this.isTFT()) {
			function = "SSR_GetGeneralLogData";
			args = new Object[] { //
			this.getDwMachineNumber(), //
					enrollNoTFT, //
					verifyMode, //
					inOutMode, //
					year, //
					month, //
					day, //
					hour, //
					minute, //
					second, //
					workcode//
			};
		} else {
			function = "GetGeneralExtLogData";
			args = new Object[] { //
			this.getDwMachineNumber(), //
					enrollNoBW, //
					verifyMode, //
					inOutMode, //
					year, //
					month, //
					day, //
					hour, //
					minute, //
					second, //
					workcode, //
					reserved//
			};
		}

		Map<String, String> aodIdMap = new HashMap<String, String>();
		int count = 0;
		List<Attdoriginaldata> origDataList = new ArrayList<Attdoriginaldata>();
		// `count` covers every entry read, including those skipped below.
		while (Dispatch.callN(comObjOri, function, args).getBoolean()) {
			count++;
			String empMachineNo = null;
			if (this.isTFT()) {
				empMachineNo = (String) enrollNoTFT.toJavaObject();
			} else {
				empMachineNo = enrollNoBW.toJavaObject().toString();
			}
			// Seconds are passed as 0, so card times are kept to the minute.
			Date aodCardTime = DateUtil.parseDateTimeToD(//
					(Integer) year.toJavaObject(), //
					(Integer) month.toJavaObject(), //
					(Integer) day.toJavaObject(), //
					(Integer) hour.toJavaObject(), //
					(Integer) minute.toJavaObject(), 0//
					);

			Employee emp = empMap.get(empMachineNo);
			// Punches from machine numbers not in the request list are dropped.
			if (emp == null) {
				continue;
			}
			//根据选择时间段过滤
			if ((am.getSyncStartDate() != null) //
					&& (aodCardTime.compareTo(am.getSyncStartDate()) < 0)//
			) {
				// Both bounds are inclusive: only times strictly before the start or after the end
				// are dropped.
				continue;
			}
			if (//
			(am.getSyncEndDate() != null) //
					&& (aodCardTime.compareTo(am.getSyncEndDate()) > 0)//
			) {
				continue;
			}

			// The key is the employee id plus the time. Because seconds are zeroed, punches at
			// 08:01:15 and 08:01:50 by one employee both end in "080100", and only the first is
			// kept.
			String key = emp.getId() + DateUtil.formatDateToS(aodCardTime, "yyyyMMddHHmmss");
			if (aodIdMap.containsKey(key)) {
				continue;
			}
			aodIdMap.put(key, key);

			Attdoriginaldata data = new Attdoriginaldata();
			// The dedupe key doubles as the record id.
			data.setAodId(key);
			data.setAttdEmp(emp);
			data.setAodAttdDate(DateUtil.convDateTimeToDate(aodCardTime));
			data.setAodCardTime(aodCardTime);
			data.setAodTtdMachineNo(am.getMacNo());
			data.setAodStatus(2);
			// The device's in/out mode is stored as the record class.
			data.setAodClass((Integer) inOutMode.toJavaObject());
			data.setAodLastModifyTime(new Date());

			origDataList.add(data);
		}

		// The message reports both the entries read and the records kept.
		am.setMessage(MessageFormat.format(msgGetCardSucc, am.getMacNo(), count, origDataList
				.size()));
		log.info("(Get ZK Machine Card Data Succ)" + am.getMessage());
		am.setAodList(origDataList);

		// The list is set on the machine even when empty, then false is returned.
		if (origDataList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * Clears the device's punch log, and refreshes only if that succeeded.
	 */
	@Override
	public boolean doClearCardData(AttdMachine am) {
		Variant rs = Dispatch.call(comObjOri, "ClearGLog", this//
				.getDwMachineNumber());
		if (!rs.getBoolean()) {
			am.setMessage(MessageFormat.format(msgDeleteCardFail, am.getMacNo(), this
					.getErrorString()));
			log.info("(Clear ZK Machine Card Data Fail)" + am.getMessage());
			return false;
		}
		this.refreshData();

		am.setMessage(MessageFormat.format(msgDeleteCardSucc, am.getMacNo()));
		log.info("(Clear ZK Machine Card Data Succ)" + am.getMessage());
		return true;
	}

	/**
	 * Returns whether `RefreshData` succeeded. The callers in this class ignore the result.
	 */
	private boolean refreshData() {
		Variant rs = Dispatch.call(comObjOri, "RefreshData", this//
				.getDwMachineNumber());
		if (!rs.getBoolean()) {
			return false;
		}
		return true;
	}

	/**
	 * Fetches the device's last error code through a by-reference Variant and maps it to a
	 * message. Any code not listed maps to the unknown-error text.
	 */
	private String getErrorString() {
		Variant errorVar = new Variant(1, true);
		Dispatch.call(comObjOri, "GetLastError", errorVar);
		int errorCode = (Integer) errorVar.toJavaObject();
		String msg = "";
		switch (errorCode) {
		case 1:
			msg = "操作正确";
			break;
		case -1:
			msg = "SDK未初始化，需要重新连接！";
			break;
		case -2:
			msg = "文件读写错误！";
			break;
		case -3:
			msg = "错误的大小！";
			break;
		case -4:
			msg = "空间不足！";
			break;
		case -5:
			msg = "数据已经存在！";
			break;
		case -6:
			msg = "连接未通过认证，有可能有密码！";
			break;
		case -7:
			msg = "命令未得到响应！";
			break;
		case -10:
			msg = "传输的数据长度不对！";
			break;
		case 22:
			msg = "当前设备正在被访问，请稍后再试！";
			break;
		case -100:
			msg = "不支持或数据不存在！";
			break;
		case 0:
			msg = "找不到数据或重复数据！";
			break;
		case 101:
			msg = "分配缓冲区错误！";
			break;
		case 4:
			msg = "参数错误！";
			break;
		default:
			msg = "未知错误！";
			break;
		}
		return msg;
	}
}
