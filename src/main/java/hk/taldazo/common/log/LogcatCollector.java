/*
 * Records the device log into a timestamped file under external storage by spawning the logcat
 * tool, then tears it down. startLogcat clears the log buffer, launches a logcat child that writes
 * to a file, and queues a stop message that destroys the child three minutes later. stopLogcat
 * destroys the child at once, runs ps, and kills each logcat process owned by the same user as the
 * app's own process row. logcatProcess is the shared state that decides whether a new start is
 * allowed.
 */
package hk.taldazo.common.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogcatCollector {
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 1000*60*3 = 180000 ms, so a collection left running is destroyed three minutes after the
	 * latest start.
	 */
	private static final int STOP_DELAY_MS =  1000*60*3;
	private static final int MSG_STOP = 1;
	private static final String TAG = "LogCatUtil";
    private String logDir;
	/**
	 * Non-null while a collection child is held; startLogcat refuses to start again until
	 * destroyProcess clears it.
	 */
	private Process logcatProcess = null;
	
	public LogcatCollector(Context context) {
		// The path ends with a separator so collectLog can append the file name directly.
		String dirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator
				+ LogUtil.DIR_NAME
				+ File.separator + "log" + File.separator;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
        logDir =dirPath;
		
	}

	/**
	 * run() is called directly, so clearing, spawning and the one-second sleep all happen on the
	 * caller's thread before the stop timer is armed; returns false without doing anything when a
	 * child is already held.
	 */
	public boolean startLogcat() {
		if (logcatProcess == null) {
			new LogCollectorThread().run();
			// An earlier pending stop is dropped so the three-minute window restarts from this
			// call.
			if(stopHandler.hasMessages(MSG_STOP)){
				stopHandler.removeMessages(MSG_STOP);
			}
			stopHandler.sendEmptyMessageDelayed(MSG_STOP, STOP_DELAY_MS);
			return true;
		}
		return false;
	}

    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this collector; any
     * message it gets ends the held child.
     */
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            destroyProcess();
        }
    };

	/**
	 * 停止收集日志
	 */
	public void stopLogcat(Context context) {
		destroyProcess();

		// Failures in ps, parsing or killing, such as a pid that is not an integer, are printed
		// and swallowed, so stopping does not throw.
		try {
			List<ProcessInfo> procInfos = parseProcesses(listProcesses());
			killLogcatProcesses(context,procInfos);
		} catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
		}
		
	}

	private void destroyProcess() {
		if (logcatProcess != null) {
			try {
				logcatProcess.destroy();
			} catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
			}
			logcatProcess = null;
		}
	}

	private void clearLogCache() {
		Process proc = null;
		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		// `logcat -c` empties the log buffer, so the new file starts with entries written after
		// this point.
		commandLine.add("-c");
		try {
			proc = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
			// Both output streams are read on their own threads so the child cannot stall on a
			// full pipe while waitFor blocks.
			StreamGobbler errorGobbler = new StreamGobbler(
					proc.getErrorStream());
			StreamGobbler outputGobbler = new StreamGobbler(
					proc.getInputStream());
			errorGobbler.start();
			outputGobbler.start();

			if (proc.waitFor() != 0) {
				LogUtil.error(TAG, " clearLogCache proc.waitFor() != 0");
			}
		} catch (Exception e) {
			LogUtil.errorWithCause(TAG, "clearLogCache failed", e);
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				LogUtil.errorWithCause(TAG, "clearLogCache failed", e);
			}
		}
	}
	
	/**
	 * Launches `logcat -f <dir>/L<stamp>.log -v time *:V` without waiting for it: entries carry
	 * time stamps and all tags are kept from verbose up. If exec throws, logcatProcess is not
	 * assigned and the error is only logged.
	 */
	public void collectLog() {
		final String logCatFileName = "L" + dateFormat.format(new Date()) + ".log";

		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-f");
		commandLine.add(logDir + logCatFileName);
		commandLine.add("-v");
		commandLine.add("time");
		commandLine.add("*:V");
		
		try {
			logcatProcess = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
		} catch (Exception e) {
			LogUtil.errorWithCause(TAG, "CollectorThread == >" + e.getMessage(), e);
		}
	}

	private List<String> listProcesses() {
		Process proc = null;
		List<String> retLines = new ArrayList<String>();
		try {
			proc = Runtime.getRuntime().exec("ps");
			StreamGobbler errorGobbler = new StreamGobbler(
					proc.getErrorStream());
			StreamGobbler outputGobbler = new StreamGobbler(proc
					.getInputStream(), retLines);
			errorGobbler.start();
			outputGobbler.start();

			if (proc.waitFor() != 0) {
				LogUtil.error(TAG,"getAllProcess proc.waitFor() != 0");
			}
		} catch (Exception e) {
			LogUtil.errorWithCause(TAG,"getAllProcess failed", e);
		} finally {
			try {
				proc.destroy();
			} catch (Exception e) {
				LogUtil.errorWithCause(TAG,"getAllProcess failed", e);
			}
		}
		return retLines;
	}

	private List<ProcessInfo> parseProcesses(List<String> lines) {
		List<ProcessInfo> ret = new ArrayList<ProcessInfo>();
		// Starts at 1 to skip the ps header. Rows are split on single spaces with empty pieces
		// dropped, and only rows of exactly nine fields are kept, e.g. nine tokens give user=token
		// 0, pid=token 1, name=token 8.
		for (int i = 1; i < lines.size(); i++) {
			String[] params = lines.get(i).split(" ");
			List<String> realParams = new ArrayList<String>();
			for (String param : params) {
				if (!"".equals(param)) {
					realParams.add(param);
				}
			}
			if (realParams.size() == 9) {
				ProcessInfo procInfo = new ProcessInfo();
				procInfo.user = realParams.get(0);
				procInfo.pid = realParams.get(1);
				procInfo.ppid = realParams.get(2);
				procInfo.name =realParams.get(8);
				ret.add(procInfo);
			}
		}
		return ret;
	}

	private void killLogcatProcesses(Context context,List<ProcessInfo> allProcs) {
		if (logcatProcess != null) {
			logcatProcess.destroy();
		}
		// get logcat processes of this app
		String matchUser = findUserByName(context.getPackageName(), allProcs);
		for (ProcessInfo p : allProcs) {
			if (p.name.toLowerCase().equals("logcat")
					&& p.user.equals(matchUser)) {
				int pid = Integer.parseInt(p.pid);
				android.os.Process.killProcess(pid);
			}
		}
	}

	/**
	 * Returns the user of the first row whose name matches, or null when none does.
	 */
	private String findUserByName(String name, List<ProcessInfo> allProcs) {
		for (ProcessInfo p : allProcs) {
			if (p.name.equals(name)) {
				return p.user;
			}
		}
		return null;
	}

	private class LogCollectorThread extends Thread {

		public LogCollectorThread() {
            super("LogCollectorThread");
            LogUtil.verboseLog(TAG,"LogCollectorThread is create");
		}

		public void run() {
			try {
				// The buffer is cleared before the new file is opened, so old entries are not
				// copied into it.
				clearLogCache();
				collectLog();
				Thread.sleep(1000);
			} catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
			}
	    }
	}

	class MediaUnmountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On media unmount a collector thread is started asynchronously, without the stop
			// timer that startLogcat arms.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                new LogCollectorThread().start();	
			}
		}
	}

	class StreamGobbler extends Thread {
		InputStream is;
		List<String> retList;

		StreamGobbler(InputStream is) {
			this.is = is;
		}

		StreamGobbler(InputStream is, List<String> retList) {
			this.is = is;
			this.retList = retList;
		}

		@Override
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					// Without a list, lines are read and discarded only to drain the stream.
					if (null != retList)
						retList.add(line);
				}
			} catch (IOException ioe) {
                ThrowableExtension.printStackTrace(ioe);
			}
		}
	}
	
	class ProcessInfo {
		public String user;
		public String pid;
		public String ppid;
		public String name;

		@Override
		public String toString() {
			return "user=" + user + " pid=" + pid + " ppid=" + ppid + " name="
					+ name;
		}
	}
}
