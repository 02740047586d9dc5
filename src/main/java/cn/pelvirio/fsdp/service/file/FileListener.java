/*
 * Runs a list of file cleaners once a day at a set hour:minute, on a Timer thread that initialize
 * creates and destory cancels. The runtime is read only at start, so it must be set before
 * initialize. The cleaner list is read again at each run. If a cleaner throws, the error is logged
 * and the next cleaner still runs.
 */
package cn.pelvirio.fsdp.service.file;

import cn.pelvirio.fsdp.service.file.cleaner.IFileCleaner;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 文件监听服务
@SuppressWarnings("unused")
public class FileListener {
	private final Logger logger = LoggerFactory.getLogger(getClass());
	private Timer timer = null;
	private List<IFileCleaner> clearnerList; // 文件清理器
	private String runtime = "1:00"; // hour:minute 1:00表示凌晨1点00分

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public List<IFileCleaner> getClearnerList() {
		return clearnerList;
	}

	public void setClearnerList(List<IFileCleaner> clearnerList) {
		this.clearnerList = clearnerList;
	}

	public void initialize() {
		start();
	}

	public void destory() {
		if (timer != null) {
			timer.cancel();
		}
	}

	private void start() {

		int hour = 1;
		int minute = 0;
		int second = 0;
		try {
			String[] timeField = runtime.split(":");
			hour = Integer.parseInt(timeField[0]);
			// A value with no colon, such as 3, sets only the hour and keeps minute 0. If parsing
			// throws, the fields parsed so far are kept and the rest stay at 1 and 0.
			if (timeField.length > 1) {
				minute = Integer.parseInt(timeField[1]);
			}
		} catch (Exception e) {
			logger.error("\u8fd0\u884c\u65f6\u95f4\u89e3\u6790\u5f02\u5e38", e);
		}

		Calendar c = Calendar.getInstance();
		// Only a later hour moves the first run to tomorrow. At 01:30 with runtime 1:00, the first
		// time is today 01:00, which has already passed, so the Timer runs the cleaners at once
		// and then repeats every 86,400,000 ms.
		if (c.get(Calendar.HOUR_OF_DAY) > hour) {
			c.add(Calendar.DATE, 1);
		}

		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);

		timer = new Timer();

		// 每天执行一次文件清理
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// Cleaners run in list order on the single Timer thread. A run with no clearnerList
				// set does nothing.
				if (clearnerList == null) {
					return;
				}
				for (IFileCleaner cleaner : clearnerList) {
					try {
						cleaner.clear();
					} catch (Exception e) {
						logger.error("File cleaner failed", e);
					}
				}
			}
		}, c.getTime(), 3600 * 24 * 1000);
	}
}
