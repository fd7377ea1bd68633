/*
 * Operations a machine handler exposes. Each takes the request object and returns a boolean
 * success flag, and AbsAttrMachineHandler implements all of them by delegation.
 */
package machine;

import com.hr.configuration.domain.AttdMachine;

public interface IAttrMachineHandler {
	public boolean syncMachineTime(AttdMachine am);
	
	public boolean addOrUpdateUser(AttdMachine am);

	//获取指定用户信息
	public boolean getUserInfo(AttdMachine am);	
	
	//删除指定工号用户
	public boolean deleteUsers(AttdMachine am);	
	
	//读取考勤机中的所有用户
	public boolean getAllUserInfo(AttdMachine am);	
	
	// 读取考勤机中的所有刷卡数据
	public boolean getAllCardData(AttdMachine am);

	//清除刷卡记录
	public boolean clearCardData(AttdMachine am);

}
