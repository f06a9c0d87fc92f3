/*
 * Runs logcat-to-file collection as a started Android service that ends itself. onCreate builds
 * the log directory and posts a start message, each onStart posts another, and StartHandler turns
 * every message into startLogcat. startLogcat spawns the collector on a background thread and arms
 * a three-minute stop message; when it fires, stopHandler stops logcat and calls stopSelf, and
 * onDestroy stops logcat again. logcatProcess and collectorThread together decide whether a start
 * request does anything.
 */
package hk.taldazo.common.log;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

/**
 * 手机日志收集类
 */
public class LogcatService extends Service {

	/**
	 * Second-resolution stamp, so each file is named L, then 14 digits, then .log.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * 1000*60*3 = 180000 ms between the latest start and the automatic stop.
	 */
	private static final int STOP_DELAY_MS =  1000*60*3;
	private static final int MSG_STOP = 1;
	private static final String TAG = "LogCatUtil";

	/**
	 * Volatile because collectLog writes it on the collector thread while handler callbacks read
	 * and clear it on the service's thread.
	 */
	private volatile Process logcatProcess = null;
	/**
	 * Checked with isAlive so a start is refused while a collector is still clearing, spawning or
	 * sleeping.
	 */
	private Thread collectorThread;
	private String logPath;
	private volatile StartHandler startHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		startHandler = new StartHandler();

		// 创建日志目录
		String dirPath = Environment.getExternalStorageDirectory()
				.getAbsoluteFile()
				+ File.separator
				+ LogUtil.DIR_NAME
				+ File.separator + "log" + File.separator;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		logPath = dirPath;
		// StartHandler ignores message contents, so this empty message starts collection as soon
		// as the service is created.
		startHandler.sendEmptyMessage(0);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Start id and intent are attached, but only the arrival of the message matters; a start
		// while collection is active returns false.
		Message msg = startHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;

		startHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopLogcat();
	}

	/**
	 * 收到消息后开始收集日志
	 */
	private final class StartHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			startLogcat();
		}
	}

	/**
	 * Built during service construction, so it runs on the main thread; after the delay it ends
	 * collection and then the service.
	 */
	private Handler stopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopLogcat();
			stopSelf();
		}
	};

	/**
	 * 开始收集日志
	 */
	public boolean startLogcat() {
		// Starts only while no process is held and no collector runs, so the message queued in
		// onCreate plus each later onStart turn repeat requests into no-ops that return false.
		if (logcatProcess == null && (collectorThread == null || !collectorThread.isAlive())) {
			// start() is called, so clearing, spawning and the one-second sleep all happen
			// on a new thread, not on the calling handler's thread.
			collectorThread = new LogCollectorThread();
			collectorThread.start();
			if(stopHandler.hasMessages(MSG_STOP)){
				stopHandler.removeMessages(MSG_STOP);
			}
			stopHandler.sendEmptyMessageDelayed(MSG_STOP, STOP_DELAY_MS);
			return true;
		}
		return false; 
	}


	/**
	 * 停止收集日志
	 */
	public void stopLogcat() {
		destroyProcess();

		// Besides the held child, every logcat process of this app's user found via ps is killed;
		// any failure is printed and swallowed.
		try {
			List<ProcessInfo> procInfos = parseProcesses(listProcesses());
			killLogcatProcesses(procInfos);
		} catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
		}
		// Clearing the pending stop keeps an earlier timer from calling stopSelf after an explicit
		// stop.
		if(stopHandler.hasMessages(MSG_STOP)){
			stopHandler.removeMessages(MSG_STOP);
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
		commandLine.add("-c");
		// `logcat -c` empties the log buffer so the new file holds only later entries.
		try {
			proc = Runtime.getRuntime().exec(
					commandLine.toArray(new String[commandLine.size()]));
			// Both streams are drained on separate threads so the child cannot block on a full
			// pipe while waitFor waits.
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
	 * 日志收集
	 */
	public void collectLog() {
		final String logCatFileName = "L" + formatter.format(new Date()) + ".log";

		List<String> commandLine = new ArrayList<String>();
		commandLine.add("logcat");
		commandLine.add("-f");
		commandLine.add(logPath + logCatFileName);
		commandLine.add("-v");
		commandLine.add("time");
		commandLine.add("*:V");
		
		try {
			// Not waited on: the child keeps writing the file until destroyed; on failure
			// logcatProcess stays unassigned.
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
			// Output lines of ps are collected into retLines by the second gobbler.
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
		// Index 1 skips the header. Tokens are split on single spaces with empties dropped; only
		// nine-token rows are kept, with user, pid and ppid from tokens 0 to 2 and the name from
		// token 8.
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

	private void killLogcatProcesses(List<ProcessInfo> allProcs) {
		// Unlike destroyProcess alone, this also runs after a failed ps, so the held child is
		// released even then.
		if (logcatProcess != null) {
			try {
				logcatProcess.destroy();
			} catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
			}
			logcatProcess = null;
		}
		// get logcat processes of this app
		String matchUser = findUserByName(getPackageName(), allProcs);
		for (ProcessInfo p : allProcs) {
			if (p.name.toLowerCase().equals("logcat")
					&& p.user.equals(matchUser)) {
				int pid = Integer.parseInt(p.pid);
				android.os.Process.killProcess(pid);
			}
		}
	}

	/**
	 * First match wins; returns null if no row has that name.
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
				// Clearing must precede collectLog so the new file does not repeat older buffer
				// contents.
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
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				// Starts collection directly, bypassing the checks and stop timer of startLogcat.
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
					// With no list the lines are read only to drain the stream.
					if (null != retList)
						retList.add(line);
				}
			} catch (IOException ioe) {
                ThrowableExtension.printStackTrace(ioe);
			}
		}
	}

	/**
	 * Fields stay raw strings; pid is parsed to an int only when a kill is issued.
	 */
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
