package com.ts.lib.common.dump;

import android.content.Context;

import com.ts.lib.common.util.CrashHandler;

/**
 * 关键事件的转储接口
 * <p>
 * <p> 使用步骤：</p>
 * 1.调用init(Context)进行初始化 <br>
 * 2.调用runtimeLogDump(String)方法，进行日志转储 <br>
 * 3.调用release()方法释放资源
 * </p>
 */
public interface IEvent {
    /**
     * 初始化方法
     *
     * @param context 上下文
     */
    void init(Context context);


    /**
     * 获取日志转储器
     *
     * @return 日志转储器，未初始化或无权限时为null
     */
    CrashHandler getDumpHandler();

    /**
     * 运行时日志快照
     *
     * @param message 打印消息
     */
    void runtimeLogDump(String message);

    /**
     * 释放资源
     */
    void release();

}
