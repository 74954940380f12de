/*
 * Provides one process-wide EventDump that lazily builds a CrashHandler from the application
 * context and asks it to dump logcat. init stores the context and raises a counter that release
 * lowers, and the handler and context are dropped only once the counter falls to zero or below.
 * getDumpHandler and runtimeLogDump need init first and the WRITE_EXTERNAL_STORAGE permission;
 * otherwise they log an error and do nothing. Every instance method synchronizes on the singleton.
 */
package com.ts.lib.common.dump;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.ts.lib.common.Logger;
import com.ts.lib.common.util.CrashHandler;

/**
 * 关键事件的转储类
 * <p>
 * <p> 使用步骤：</p>
 * 1.调用init(Context)进行初始化 <br>
 * 2.调用runtimeLogDump(String)方法，进行日志转储 <br>
 * 3.调用release()方法释放资源
 * </p>
 */
public final class EventDump implements IEvent {
    /**
     * The nested holder keeps the single instance and the init/release count together in static
     * fields.
     */
    public static final class EventDumpHolder {
        public static final EventDump instance = new EventDump();
        // init 与 release 的引用计数
        public static int refCount = 0;
    }


    /**
     * 获取实例
     */
    public static EventDump getInstance() {
        return EventDumpHolder.instance;
    }

    public Context appContext;
    // 转储处理器
    public CrashHandler dumpHandler;

    @Override

    public synchronized void init(Context context) {
        // Keeps the application context rather than the caller's context, so a passed-in activity
        // is not retained; a repeated init replaces the stored context.
        appContext = context.getApplicationContext();
        // Counts init calls so that only the last matching release clears state.
        EventDumpHolder.refCount++;
    }

    @Override
    public synchronized CrashHandler getDumpHandler() {
        // Returns null when init has not run or when release has cleared the context.
        if (appContext == null) {
            Log.e(Logger.TAG, "需要先调用init(Context)函数");
            return null;
        }

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(Logger.TAG, "getDumpHandler--->无权限:Manifest.permission.WRITE_EXTERNAL_STORAGE");
            return null;
        }

        // Built once and reused until the last matching release sets it to null.
        if (dumpHandler == null) {
            Log.i(Logger.TAG, "CrashHandler-->create");
            dumpHandler = new CrashHandler(appContext);
        }

        return dumpHandler;
    }


    @Override
    public synchronized void runtimeLogDump(String message) {
        // The handler is created here if getDumpHandler has not run yet; without init or the
        // permission nothing is dumped.
        if (getDumpHandler() == null) return;

        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.e(Logger.TAG, "runtimeLogDump--->无权限:Manifest.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }

        // A null or empty message dumps logcat with no text; any other message is passed on to the
        // handler.
        if (TextUtils.isEmpty(message)) {
            dumpHandler.dumpLogcat();//转储系统日志
        } else {
            dumpHandler.dumpLogcat(message);//转储系统日志
        }
    }

    @Override
    public synchronized void release() {
        EventDumpHolder.refCount--;
        // Returns while other init calls are still unmatched: two inits followed by one release
        // leave the count at 1 and keep the handler.
        if (EventDumpHolder.refCount > 0) {
            return;
        }
        if (null != dumpHandler) {
            Logger.d("EventDump--->release");
            dumpHandler = null;
        }

        appContext = null;
    }

}
