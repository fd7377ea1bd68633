/*
 * Routes an attendance-machine request to either a remote socket thread or a locally held handler.
 * Requests whose interface value is 1 go to the ServerThread registered under their interface
 * flag. Other requests use a handler cached per machine IP, which is created on first use for the
 * one supported class.
 */
package machine;

import com.hr.configuration.domain.AttdMachine;
import com.hr.server.machine.ServerMachine;
import com.hr.server.machine.ServerThread;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AttrMachinePool {

	private static Map<String, AbsAttrMachineHandler> attrmachinePool = new HashMap<String, AbsAttrMachineHandler>();
	
	static Logger log = Logger.getLogger(AttrMachinePool.class.getName());

	public static boolean execOperate(AttdMachine am) {
		if (am.getMacInter() == 1) {
			return remoteOperate(am);
		} else {
			return localOperate(am);
		}
	}

    private static boolean remoteOperate(AttdMachine am) {
		ServerThread st = ServerMachine.socketMap.get(am
				.getMacInterFlag());
		// A missing thread or a closed socket fails at once, with no retry.
		if (null == st || st.getSocket().isClosed()) {
			String msg = am.getMacNo() + "外网标志["
					+ am.getMacInterFlag() + "]无法连接！";
			log.error(msg);
			am.setMessage(msg);
			am.setConnFlag(false);
			return false;
		} else {
			return st.exec(am);
		}
	}

	private static boolean localOperate(AttdMachine am) {

		AbsAttrMachineHandler amh = getAmh(am);
		if (amh == null) {
			return false;
		}
		return amh.exec(am);
	}
	
	/**
	 * The pool map is read and written only here, so synchronizing this method makes concurrent
	 * first requests for one IP share a single handler.
	 */
	public synchronized static  AbsAttrMachineHandler getAmh(AttdMachine am){
		
		String key = am.getMacIP();

		AbsAttrMachineHandler amh = attrmachinePool.get(key);
		if (amh != null) {
			return amh;
		}
	
		if("1zkem".equals(am.getMacClass())){
			amh = new ZKAttrMachineHandler();
			attrmachinePool.put(key,amh);
			return amh;
		}
		
		am.setMessage("考勤机类型不支持！");
		log.error(am.getMessage());
		am.setConnFlag(false);
		return null;
	}	
}
