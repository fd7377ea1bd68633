/*
 * Carries one punch kept by getAllCardData, tied to its Employee, with the punch time, the day it
 * counts for and its in/out class.
 */
package com.hr.examin.domain;

import com.hr.profile.domain.Employee;

import java.io.Serializable;
import java.util.Date;

/**
 * 从考勤机读出的一条刷卡记录。
 */
public class Attdoriginaldata implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Employee id followed by the punch time to the minute with "00" seconds: id1001 punching at
	 * 2026-03-02 08:01:12 gives "id100120260302080100". Two punches in one minute would therefore
	 * share one id.
	 */
	private String aodId;
	private Employee attdEmp;
	/**
	 * The punch day at 00:00:00.
	 */
	private Date aodAttdDate;
	private Date aodCardTime;
	private String aodTtdMachineNo;
	private Integer aodStatus;
	/**
	 * The punch's in/out mode: a 17:30 punch made with mode 1 gets 1.
	 */
	private Integer aodClass;
	private Date aodLastModifyTime;

	public String getAodId() {
		return aodId;
	}

	public void setAodId(String aodId) {
		this.aodId = aodId;
	}

	public Employee getAttdEmp() {
		return attdEmp;
	}

	public void setAttdEmp(Employee attdEmp) {
		this.attdEmp = attdEmp;
	}

	public Date getAodAttdDate() {
		return aodAttdDate;
	}

	public void setAodAttdDate(Date aodAttdDate) {
		this.aodAttdDate = aodAttdDate;
	}

	public Date getAodCardTime() {
		return aodCardTime;
	}

	public void setAodCardTime(Date aodCardTime) {
		this.aodCardTime = aodCardTime;
	}

	public String getAodTtdMachineNo() {
		return aodTtdMachineNo;
	}

	public void setAodTtdMachineNo(String aodTtdMachineNo) {
		this.aodTtdMachineNo = aodTtdMachineNo;
	}

	public Integer getAodStatus() {
		return aodStatus;
	}

	public void setAodStatus(Integer aodStatus) {
		this.aodStatus = aodStatus;
	}

	public Integer getAodClass() {
		return aodClass;
	}

	public void setAodClass(Integer aodClass) {
		this.aodClass = aodClass;
	}

	public Date getAodLastModifyTime() {
		return aodLastModifyTime;
	}

	public void setAodLastModifyTime(Date aodLastModifyTime) {
		this.aodLastModifyTime = aodLastModifyTime;
	}
}
