/*
 * Carries one employee's user on a machine both ways: writes take the number, card, password,
 * level and templates from it, and reads fill those same fields together with the count of
 * templates and the synced flag.
 */
package com.hr.examin.domain;

import com.hr.profile.domain.Employee;

import java.io.Serializable;

/**
 * 员工在一台考勤机上的同步记录。
 */
public class AttdSyncRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * For getAllUserInfo, a new Employee holding the name read from the machine.
	 */
	private Employee asrEmp;
	// 考勤机上的用户号码
	private Integer asrEmpMachineNo;
	/**
	 * Kept as text so leading zeros survive, e.g. "0012345678"; null means no card.
	 */
	private String asrEmpCardNo;
	/**
	 * Sent to and read from the machine as text, e.g. "123".
	 */
	private String asrPassword;
	// 3：管理员
	private Integer asrAuthLevel;
	// 指纹模板，0到9号
	private String[] tempArr;
	/**
	 * Count of templates written or read: 2 after writing T0 and T1, 1 after reading T0 alone.
	 */
	private Integer asrEmpFingerNos;
	// 1：已同步到考勤机
	private Integer asrSync;

	public Employee getAsrEmp() {
		return asrEmp;
	}

	public void setAsrEmp(Employee asrEmp) {
		this.asrEmp = asrEmp;
	}

	public Integer getAsrEmpMachineNo() {
		return asrEmpMachineNo;
	}

	public void setAsrEmpMachineNo(Integer asrEmpMachineNo) {
		this.asrEmpMachineNo = asrEmpMachineNo;
	}

	public String getAsrEmpCardNo() {
		return asrEmpCardNo;
	}

	public void setAsrEmpCardNo(String asrEmpCardNo) {
		this.asrEmpCardNo = asrEmpCardNo;
	}

	public String getAsrPassword() {
		return asrPassword;
	}

	public void setAsrPassword(String asrPassword) {
		this.asrPassword = asrPassword;
	}

	public Integer getAsrAuthLevel() {
		return asrAuthLevel;
	}

	public void setAsrAuthLevel(Integer asrAuthLevel) {
		this.asrAuthLevel = asrAuthLevel;
	}

	public String[] getTempArr() {
		return tempArr;
	}

	public void setTempArr(String[] tempArr) {
		this.tempArr = tempArr;
	}

	public Integer getAsrEmpFingerNos() {
		return asrEmpFingerNos;
	}

	public void setAsrEmpFingerNos(Integer asrEmpFingerNos) {
		this.asrEmpFingerNos = asrEmpFingerNos;
	}

	public Integer getAsrSync() {
		return asrSync;
	}

	public void setAsrSync(Integer asrSync) {
		this.asrSync = asrSync;
	}
}
