/*
 * Holds one machine's settings together with one pending operation. The caller sets operate and
 * its inputs; the operation writes message, connFlag and the result lists back into the same
 * object. ServerThread sends the whole object to a remote site over an object stream and copies
 * message, connFlag, asrList and aodList back from the reply, so every field has to stay
 * serializable.
 */
package com.hr.configuration.domain;

import com.hr.examin.domain.AttdSyncRecord;
import com.hr.examin.domain.Attdoriginaldata;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 考勤机及对其的一次操作：operate 为操作名，其余为操作的输入和结果。会经外网连接传送。
 */
public class AttdMachine implements Serializable {
	/**
	 * Fixed so that both ends of the object stream agree on the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Named in each message, e.g. "连接" + macNo + "成功。".
	 */
	private String macNo;
	/**
	 * Joined with macPort as "ip:port" to reach a machine on the network; with a port of 10 or
	 * less, only the port is used, as "COM" + port.
	 */
	private String macIP;
	// 端口号不大于10为串口
	private String macPort;
	// 1zkem：中控考勤机
	private String macClass;
	// 通讯密码，空或0为无密码
	private Integer macPassword;
	// 1：指纹机器
	private int macHasFinger;
	// 1：经外网站点连接，macInterFlag 为该站点的标志
	private int macInter;
	private String macInterFlag;

	/**
	 * One of connectMachine, clearConnections, syncMachineTime, addOrUpdateUser, getUserInfo,
	 * deleteUsers, getAllUserInfo, getAllCardData or clearCardData; any other name fails and drops
	 * the connection.
	 */
	private String operate;
	/**
	 * Input and output: users to write, read or delete go in, and getUserInfo and getAllUserInfo
	 * replace it with the records read.
	 */
	private List<AttdSyncRecord> asrList;
	/**
	 * Together with syncEndDate, bounds the punches that getAllCardData keeps; a day's 00:00:00 to
	 * 23:59:59 keeps only that day.
	 */
	private Date syncStartDate;
	private Date syncEndDate;

	private String message;
	/**
	 * For a remote site, this value from the reply is the result of the call.
	 */
	private boolean connFlag;
	/**
	 * Filled by getAllCardData with the punches it keeps.
	 */
	private List<Attdoriginaldata> aodList;

	public String getMacNo() {
		return macNo;
	}

	public void setMacNo(String macNo) {
		this.macNo = macNo;
	}

	public String getMacIP() {
		return macIP;
	}

	public void setMacIP(String macIP) {
		this.macIP = macIP;
	}

	public String getMacPort() {
		return macPort;
	}

	public void setMacPort(String macPort) {
		this.macPort = macPort;
	}

	public String getMacClass() {
		return macClass;
	}

	public void setMacClass(String macClass) {
		this.macClass = macClass;
	}

	public Integer getMacPassword() {
		return macPassword;
	}

	public void setMacPassword(Integer macPassword) {
		this.macPassword = macPassword;
	}

	public int getMacHasFinger() {
		return macHasFinger;
	}

	public void setMacHasFinger(int macHasFinger) {
		this.macHasFinger = macHasFinger;
	}

	public int getMacInter() {
		return macInter;
	}

	public void setMacInter(int macInter) {
		this.macInter = macInter;
	}

	public String getMacInterFlag() {
		return macInterFlag;
	}

	public void setMacInterFlag(String macInterFlag) {
		this.macInterFlag = macInterFlag;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public List<AttdSyncRecord> getAsrList() {
		return asrList;
	}

	public void setAsrList(List<AttdSyncRecord> asrList) {
		this.asrList = asrList;
	}

	public Date getSyncStartDate() {
		return syncStartDate;
	}

	public void setSyncStartDate(Date syncStartDate) {
		this.syncStartDate = syncStartDate;
	}

	public Date getSyncEndDate() {
		return syncEndDate;
	}

	public void setSyncEndDate(Date syncEndDate) {
		this.syncEndDate = syncEndDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isConnFlag() {
		return connFlag;
	}

	public void setConnFlag(boolean connFlag) {
		this.connFlag = connFlag;
	}

	public List<Attdoriginaldata> getAodList() {
		return aodList;
	}

	public void setAodList(List<Attdoriginaldata> aodList) {
		this.aodList = aodList;
	}
}
