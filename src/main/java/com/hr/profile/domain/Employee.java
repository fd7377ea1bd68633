/*
 * Holds an employee's id, name and staff number; per-record messages show the staff number and
 * name, as "E1002 | 员工1002".
 */
package com.hr.profile.domain;

import java.io.Serializable;

/**
 * 员工。
 */
public class Employee implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String empName;
	// 工号
	private String empDistinctNo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpDistinctNo() {
		return empDistinctNo;
	}

	public void setEmpDistinctNo(String empDistinctNo) {
		this.empDistinctNo = empDistinctNo;
	}
}
