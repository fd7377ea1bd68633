/*
 * Runs a named operation against an attendance machine for one request object. exec handles
 * disconnect and connection-test requests itself, makes sure a connection is open through
 * connMachine, and then reflectively calls the public method whose name equals the requested
 * operation. The seven interface methods each pass straight to an abstract do-hook that a subclass
 * implements. Connection state (connStatus, lastConnDate) is shared by all calls on one instance,
 * and exec is synchronized so those calls cannot interleave. Outcomes reach the caller through the
 * request's connection flag and message.
 */
package machine;

import com.hr.configuration.domain.AttdMachine;
import com.hr.util.DateUtil;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsAttrMachineHandler implements IAttrMachineHandler{
	/**
	 * Refreshed on each successful connect and each successful reflective operation; connMachine
	 * measures its age to decide whether the open connection is reused.
	 */
	protected Date lastConnDate = new Date();
	protected boolean connStatus = false;

	/**
	 * 1800 seconds, compared with the age of lastConnDate in seconds.
	 */
	private static final long timeOut = 30*60;// 秒

	// 下列提示信息 如果以'Succ'结尾则表示成功，以'Fail'结尾则表示失败，否则为普通提示或异常信息
	protected String msgConnFail = "连接{0}失败:{1}";
	protected String msgConnSucc = "连接{0}成功。";

	protected String msgSyncTimeFail = "设置{0}时间失败:{1}";
	protected String msgSyncTimeSucc = "设置{0}时间成功:{1} -> {2}。";

	protected String msgCloseConn = "{0}连接已断开！";

	protected String msgEmpSyncFail = "{0} | {1} | {2}同步失败:{3}\n";
	protected String msgEmpSyncSucc = "{0} | {1} | {2}同步成功:{3}\n";

	protected String msgGetUserFail = "{0} | {1} | {2}读取失败:{3}\n";
	protected String msgGetUserSucc = "{0} | {1} | {2}读取成功:{3}\n";

	protected String msgGetAllUserFail = "读取{0}用户失败:没有任何数据！";
	protected String msgGetAllUserSucc = "读取{0}用户信息:共计{1}条。";

	protected String msgDeleteUserFail = "{0} | {1} | {2}删除失败:{3}\n";
	protected String msgDeleteUserSucc = "{0} | {1} | {2}删除成功。\n";

	protected String msgGetCardFail = "{0}读卡失败！";
	protected String msgGetCardStart = "{0}读出缓存，开始读卡！";
	protected String msgGetCardSucc = "{0}读卡成功:缓存{1}条，保存{2}条。";

	protected String msgDeleteCardFail = "删除{0}刷卡记录失败:{1}";
	protected String msgDeleteCardSucc = "删除{0}刷卡记录成功。";

	protected static final Logger log = LoggerFactory.getLogger("AbsAttrMachineHandler");

	/**
	 * An exception thrown here ends connMachine's retries and is reported as a missing SDK
	 * package.
	 */
	abstract protected boolean doConnMachine(AttdMachine am) throws Exception;
	// 断开考勤机
	abstract protected void doDisConnMachine(AttdMachine am);
	
	abstract protected boolean doSyncMachineTime(AttdMachine am);
	@Override
	public boolean syncMachineTime(AttdMachine am) {
		return doSyncMachineTime(am);
	}
	
	abstract public boolean doAddOrUpdateUser(AttdMachine am);
	@Override
	public boolean addOrUpdateUser(AttdMachine am) {
		return doAddOrUpdateUser(am);
	}

	//获取指定用户信息
	abstract public boolean doGetUserInfo(AttdMachine am);
	@Override
	public boolean getUserInfo(AttdMachine am) {
		return doGetUserInfo(am);
	}	
	
	//删除指定工号用户
	abstract public boolean doDeleteUsers(AttdMachine am);
	@Override
	public boolean deleteUsers(AttdMachine am) {
		return doDeleteUsers(am);
	}	
	
	//读取考勤机中的所有用户
	abstract public boolean doGetAllUserInfo(AttdMachine am);
	@Override
	public boolean getAllUserInfo(AttdMachine am) {
		return doGetAllUserInfo(am);
	}	
	

	// 读取考勤机中的所有刷卡数据
	abstract public boolean doGetAllCardData(AttdMachine am);
	@Override
	public boolean getAllCardData(AttdMachine am) {
		return doGetAllCardData(am);
	}

	//清除刷卡记录
	abstract public boolean doClearCardData(AttdMachine am);
	@Override
	public boolean clearCardData(AttdMachine am) {
		return doClearCardData(am);
	}

	/**
	 * 处理考勤机操作
	 */
	public synchronized boolean exec(AttdMachine am) {
		// 断开连接
		if(am.getOperate().equals("clearConnections")) {
			// Runs whether or not a connection is open, and the flag reports the disconnect
			// request as handled.
			doDisConnMachine(am);
			// 清空连接状态
			setConnStatus(false);
			am.setConnFlag(true);
			return true;
		}

		// Up to 3 attempts with an interval of 2, which connMachine turns into a pause of 2
		// seconds.
		if (!connMachine(am, 3, 2)) {
			setConnStatus(false);
			am.setConnFlag(false);
			return false;
		}

		// 测试考勤机连接
		if (am.getOperate().equals("connectMachine")) {
			// Reached only after connMachine succeeded, so a connection test calls no device
			// operation.
			am.setConnFlag(true);
			return true;
		}

		// 按操作名反射调用相应的方法处理考勤机操作
		boolean retBol = false;
		try {
			Class<? extends Object> claz = this.getClass();
			// An operation name with no matching public method throws NoSuchMethodException, which
			// lands in the catch block below.
			Method method = claz.getMethod(am.getOperate(), new Class[] { am
					.getClass() });
			retBol = ((Boolean) method.invoke(this, new Object[] { am }))
					.booleanValue();
			if (retBol) {
				// Only a successful operation refreshes the connection age, so repeated failures
				// let it run toward timeOut.
				setLastConnDate();
			}
			am.setConnFlag(retBol);
			// Pauses 100 ms after each reflective operation.
			sleeping(1);
			return retBol;
		} catch (Exception e) {
			// Disconnect first: it sets its own message, which would hide the failure.
			doDisConnMachine(am);
			am.setMessage("网络故障，操作" + am.getMacNo()
					+ "失败，请稍后再试！");
			// Clearing the status makes the next exec reconnect instead of reusing the connection.
			setConnStatus(false);
			am.setConnFlag(false);
			return false;
		}
	}

	/**
	 * 连接考勤机
	 */
	public boolean connMachine(AttdMachine am, int connectedCount,
			int interval) {
		// 已连接且距上次连接不超过timeOut秒时直接复用连接
		if (isConnStatus()
				&& DateUtil.dateDiff(getLastConnDate(), new Date(),
						Calendar.SECOND) <= timeOut) {
			// For example, a last success 600 s ago gives 600 <= 1800, so this returns without
			// contacting the device.
			return true;
		} else { // 未连接或连接已超时
			try {
				// A connection older than timeOut is closed before new attempts are made.
				if (isConnStatus()
						&& DateUtil.dateDiff(getLastConnDate(), new Date(),
								Calendar.SECOND) > timeOut) {
					doDisConnMachine(am);
				}
				for (int i = 0; i < connectedCount; i++) {
					if (doConnMachine(am)) {
						setLastConnDate();
						setConnStatus(true);
						return true;
					}else{
						// With connectedCount 3 and interval 2: the first failure sleeps 2 s, the
						// second disconnects without sleeping, and the third falls through to
						// return false.
						if(i == 1){
							doDisConnMachine(am);
						}else if(i<(connectedCount-1)){
							sleeping(interval * 10);																
						}
					}
				}
				return false;
			} catch (Exception e) {
				am.setMessage(am.getMacNo()
						+ "未安装考勤机SDK包，无法连接考勤机！");
				log.error(am.getMessage());
				return false;
			}
		}
	}

	public static void sleeping(int i) {
		try {
			// The argument is in tenths of a second, so 20 sleeps 2000 ms; an interrupt silently
			// ends the sleep early.
			Thread.sleep(i * 100);
		} catch (InterruptedException e) {
		}
	}

	public Date getLastConnDate() {
		return lastConnDate;
	}

	public void setLastConnDate() {
		this.lastConnDate = new Date();
	}

	public boolean isConnStatus() {
		return connStatus;
	}

	public void setConnStatus(boolean connStatus) {
		this.connStatus = connStatus;
	}
}
