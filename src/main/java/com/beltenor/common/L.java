/*
 * Static logging helper that sends messages to Android's Log when isDebug is set and, when isSave
 * is set, queues timestamped lines in memory and flushes them to an hourly log file on a
 * background thread. init points the log and zip folders under the app's external files directory;
 * before it runs, tempFilePath holds a relative default. writeFile adds a line to logCache, and
 * logToFileIfNeed posts message 0 to a main-looper Handler once ten lines are queued. logToFile
 * then snapshots and clears the cache and writes it out. The shared isWriting flag keeps a second
 * flush from being queued while one is pending.
 */
package com.beltenor.common;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 目标：方便打印日志，禁用日志，写日志到文件，一行代码即可完成配置（可选）
 * 
 */
public class L{
	private static final String TAG = "qf";
	// 当保存的日志达到10条写入Log文件
	private static final int MAX_CACHE_SIZE = 10;
	/** 标记正在写入日志文件 */
	private static boolean isWriting;
	// 当前暂存的log日志
	private static volatile List<String> logCache = new ArrayList<String>();
	/**
	 * Relative path until init replaces it with the external files directory plus /Logs; writeFile
	 * skips only when this is empty.
	 */
	private static String tempFilePath = "IGRS_Log";
	/**
	 * Rebuilt on every getZipFile call as zipPath plus /log.zip.
	 */
	private static String zipLogFileName = ""; 
	// 日志压缩包文件夹路径
	private static String zipPath = "";

	/**
	 * 是否打印log
	 */
	public static boolean isDebug = true;
	/**
	 * 是否保存到本地
	 */
	public static boolean isSave = false;
	// 日志文件名称
	private static String fileName = TAG + ".txt";

	/**
	 * 不允许实例化
	 */
	private L() {
		super();
		// Throwing here also stops instantiation through reflection, which the private modifier
		// alone does not.
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	/**
	 * 接收到http原始数据日志
	 * 
	 * @param text
	 *            提示字符串
	 */
	public static void http(String text) {
		// Unlike d, the file write is also gated by isDebug, and the line is stored under the bare
		// tag with no level letter.
		if (isDebug) {
			Log.d(TAG, text);
			writeFile(TAG, text);
		}
	}

	/**
	 * AirPlay日志
	 *
	 * @param text
	 *            提示字符串
	 */
	public static void airplay(String text) {
		// Goes to logcat only, whatever isDebug is, and never reaches the file cache.
		Log.i("AppleAirplay", text);
	}

	/**
	 * 如果想查看某个位置代码是否有运行到，直接调用即可
	 * @param text
	 */
	public static void touch(String text){
		if (isDebug) {
			Log .d(TAG, text);
			BufferedWriter bw = null;
			try {
				// Appends synchronously to crash/freelink_touch.txt under the external storage
				// root, bypassing logCache and isSave; FileWriter does not create the crash
				// folder, so a missing folder ends in the catch below.
				File file = new File(Environment.getExternalStorageDirectory()+"/crash", "freelink_touch.txt");
				bw = new BufferedWriter(new FileWriter(file, true));
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				bw.write(f.format(new Date()) + " " + text + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (bw != null) {
					try {
						bw.flush();
						bw.close();
					} catch (IOException e) {
						// A failure in flush or close reaches the caller wrapped in a
						// RuntimeException, while failures inside the try are only printed.
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	public static String getMethodName(){
		String methodName = Thread.currentThread().getStackTrace()[4].getMethodName();

		// The method name comes from a fixed depth of the thread's stack and the class name from a
		// fixed depth of a new exception's stack; if the class lookup throws, only the method name
		// is returned.
		try {
			String className = new Exception().getStackTrace()[2].getClassName();
			return className + "->" + methodName;
		} catch (Exception e) {
		}

		return methodName;
	}
	/**
	 * 调试信息
	 * 
	 * @param text
	 *            提示字符串
	 */
	public static void d(String text) {
		d(TAG, text);
	}

	public static void d(String tag, String text) {
		if (isDebug) {
			Log.d(tag, text);
		}
		// Runs even when isDebug is false; writeFile applies its own isSave check, and the stored
		// tag gains a level letter, e.g. "D qf".
		writeFile("D " + tag, text);
	}

	/**
	 * 错误信息
	 * 
	 * @param text
	 *            提示字符串
	 */
	public static void e(String text) {
		e(TAG, text);
	}

	public static void e(String tag, String text) {
		if (isDebug) {
			Log.e(tag, text);
		}
		writeFile("E " + tag, text);
	}

	/**
	 * 定义信息
	 * 
	 * @param text
	 *            提示字符串
	 */
	public static void i(String text) {
		i(TAG, text);
	}

	public static void i(String tag, String text) {
		if (isDebug) {
			Log.i(tag, text);
		}
		writeFile("I " + tag, text);
	}

	public static void v(String text) {
		v(TAG, text);
	}

	public static void v(String tag, String text) {
		if (isDebug) {
			Log.v(tag, text);
		}
	}

	public static void w(String text) {
		w(TAG, text);
	}

	public static void w(String tag, String text) {
		if (isDebug) {
			Log.w(tag, text);
		}
	}

	/*
	 * 删除文件
	 */
	public static void del() {
		// Looks for fileName in the external storage root, while logToFile writes its hourly files
		// under tempFilePath.
		File dir;
		File file;
		try {
			dir = Environment.getExternalStorageDirectory();
			file = new File(dir, fileName);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Recurses into subfolders but deletes only files, keeping those whose names start with
	 * today's MMdd; on 3 March, "0303_14.log" stays and "0302_23.log" is removed.
	 */
	private static void deleteDirectoryContents(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectoryContents(file);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("MMdd");
					String date = format.format(new Date());
					Log.e("deleteDirectoryContents", "date:" + date + ",fileName:" + file.getName());

					if (!file.getName().startsWith(date)) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletes every file at any depth and leaves the folders themselves in place.
	 */
	private static void deleteDirectoryZip(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectoryZip(file);
				} else {
					Log.d("deleteDirectoryZip","delete zip file");
					file.delete();
				}
			}
		}
	}

	public static File getFile(){
		File tempFile = new File(tempFilePath);    //保存log日志文件夹的路径
		return tempFile;
	}

	public static File getZipFile(){
		File fileZip = null;
		try {
			// The boolean from zipFolder is only logged, so a File is returned even if zipping
			// failed; null comes back only when an exception is thrown.
			zipLogFileName = zipPath + "/log.zip";
			boolean isComplete= FileUtils.zipFolder(getFile().getPath(), zipLogFileName);
			fileZip = new File(zipLogFileName);    //保存输出文件的路径
			Log.d(TAG,"isComplete=" + isComplete + ",fileZip.size=" + fileZip.length());
			return fileZip;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Log调试信息初始化
	 * 测试时显示Log信息调试 发布时隐藏Log信息调试 勾选isSave将Log消息保存到应用外部文件目录下的Logs文件夹
	 * 注意：在程序最初的Runtime执行
	 * @param application
	 *            主程序实例
	 * @param showDebug
	 *            打印调试信息
	 * @param showSave
	 *            保存调试信息
	 * @param isClean
	 *            清理非当天的日志文件及日志压缩包
	 */
	public static void init(Context application, boolean showDebug,
							boolean showSave, boolean isClean) {
		isDebug = showDebug;
		isSave = showSave;
		// Call this before any logging with isSave set, so flushes go to these folders and not to
		// the relative default.
		File dir = application.getExternalFilesDir(null);
		tempFilePath = dir + "/Logs";
		zipPath = dir + "/zipLog";
		if(isClean){
			deleteDirectoryContents(new File(tempFilePath));
			deleteDirectoryZip(new File(zipPath));
		}

		Log.d("setSaveFilePath", "tempFilePath=" + tempFilePath);
		SimpleDateFormat format = new SimpleDateFormat("MMdd_HHmmss");
		String date = format.format(new Date());

		// fileName is read only by del; logToFile builds its own name for each flush.
		fileName = date + ".log";
	}

	/**
	 * 记录日志到文件
	 *
	 */
	private static void logToFile() {
		isWriting = true;
		// Copying and clearing under the same lock that writeFile uses means the writer thread
		// works on a private snapshot, and new lines keep collecting meanwhile.
		synchronized (logCache) {
			final List<String> temp = new ArrayList<String>(logCache);
			logCache.clear();

			new Thread(new Runnable() {

				@Override
				public void run() {
					FileWriter fw = null;
					BufferedWriter bw = null;
					try {
						File tempFile = new File(tempFilePath);
						if (!tempFile.exists()) {
							tempFile.mkdirs();
						}

						// Files are named by hour and opened in append mode, so every flush
						// between 14:00 and 14:59 on 3 March goes into "0303_14.log".
						SimpleDateFormat format = new SimpleDateFormat("MMdd_HH");
						String date = format.format(new Date());
						String fileName = date + ".log";
						File file = new File(tempFilePath, fileName);

						fw = new FileWriter(file, true);
						bw = new BufferedWriter(fw);
						for (String text : temp) {
							bw.write(text);
							bw.newLine();
						}

					} catch (Exception e) {
						// 写入失败时不做处理，在finally中关闭
					}finally {
						try {
							if (bw != null) {
								try {
									bw.flush();
								} finally {
									bw.close();
								}
							}
							if (fw != null) {
								fw.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}finally {
							// Reset in this finally block so that a failed write does not stop
							// later flushes from being queued.
							isWriting = false;
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Tied to the main looper, so logToFile itself runs on the main thread; only message 0
	 * triggers it.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					logToFile();
					break;
				default:
					break;
			}
			return false;
		}
	});

	private static void logToFileIfNeed() {
		// The size is read without the lock; the tenth cached line is the first to meet the check,
		// and isWriting is set before posting so later lines do not post again.
		if (logCache.size() >= MAX_CACHE_SIZE && !isWriting) {
			isWriting = true;
			sHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * 把Log信息暂存，达到一定数量后写入日志文件夹
	 * 
	 * @param tag
	 *            Log标记
	 * @param text
	 *            调试信息
	 */
	public static void writeFile(String tag, String text) {
		if (isSave) {
			if (TextUtils.isEmpty(tempFilePath)) {
				return;
			}

			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				String date = format.format(new Date());

				// Locks the same list that logToFile snapshots, so a line is never lost between
				// the copy and the clear.
				synchronized (logCache) {
					logCache.add(date + " " + tag + ":" + text);
				}
				logToFileIfNeed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
