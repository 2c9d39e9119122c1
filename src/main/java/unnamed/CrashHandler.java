/*
 * Takes over exceptions that no thread handles. It adds the app version and each readable Build
 * field to a map, then writes those pairs and the stack traces to the log and to a timestamped
 * file in a crash folder under the external directory. init must run first: it records the context
 * and the previous default handler. uncaughtException passes the crash on to that handler when
 * UpdateManager.isQkXx is set, and otherwise kills the process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,
 * 并记录错误报告.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String logTag = "zr";
	
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** CrashHandler实例 */
	private static CrashHandler instance = new CrashHandler();
	/** 程序的Context对象 */
	private Context context;
	/** 用来存储设备信息 */
	private Map<String, String> deviceInfo = new HashMap<String, String>();

	/** 用于格式化日期,作为日志文件名的一部分 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		// Created when the class loads, so all callers share one device map and one saved default
		// handler.
		return instance;
	}

	/**
	 * 初始化
	 * @param context  Context Object
	 */
	public void init(Context context) {
		this.context = context;
		// The current default is read before this handler replaces it; calling init a second time
		// would read back this handler and make it its own delegate.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written first so it exists before the process is killed or the crash is
		// handed on.
		handleException(ex);
		if(UpdateManager.isQkXx) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息并保存日志.
	 * @param ex 异常
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if(ex == null) return false;
		
		collectDeviceInfo(context);
		saveCrashLog(ex);

		return true;
	}

	private void saveCrashLog(Throwable ex) {
		// 使用StringBuffer
		StringBuffer sb = new StringBuffer();

		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Each pass prints one throwable with its own Caused by chain, so for A caused by B the
		// text holds A's trace with B, then B's trace alone.
		do {
			ex.printStackTrace(printWriter);
			ex = ex.getCause();
		} while(ex != null);
		printWriter.close();
		sb.append(writer.toString());
		LogUtils.error(logTag, "crash:" + sb.toString());

		// 保存日志文件
		try {
			// 时间戳
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// The date has one-second resolution; the millisecond timestamp keeps two reports from
			// the same second from sharing a name.
			String fileName = "crash-" + time + "-" + timestamp + ".txt";
			File dir = new File(AppNavigator.getExternalDir().getPath() + "/crash/");

			if(!dir.exists()) {
				if(!dir.mkdirs()) return;
			}
			FileOutputStream fos = new FileOutputStream(dir.getPath() + "/" + fileName);
			try {
				fos.write(sb.toString().getBytes());
			} finally {
				fos.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集设备参数信息
	 * @param ctx  context
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Static fields are read with a null receiver; a null value makes toString throw,
				// and the per-field catch then skips only that field.
				deviceInfo.put(field.getName(), field.get(null).toString());
				LogUtils.info(logTag, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
