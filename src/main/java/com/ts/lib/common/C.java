/*
 * Holds shared constants: -1 markers for unset values, indices, positions and lengths, two long
 * time markers at Long.MIN_VALUE and one above it so that unset time and end of source stay
 * distinct, and unit conversions per second, per byte and per float.
 */
package com.ts.lib.common;

/**
 * 内部接口功能和常用的常量
 */
public final class C {
    /**
     * 没有值
     */
    public static final int NO_VALUE = -1;
    /**
     * 索引基值，用于大范围整数及元素的选择或查找
     */
    public static final int INDEX_UNSET = -1;
    /**
     * 时间基值UnitUs,用于媒体文件或施放的时间标识
     */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /**
     * 媒体资源执行时的位置
     */
    public static final int POSITION_UNSET = -1;
    /**
     * 媒体文件的长度
     */
    public static final int LENGTH_UNSET = -1;
    /**
     * Marks a percentage with no value, using -1 like the other unset markers here so that it
     * reads apart from any real percentage.
     */
    public static final int PERCENTAGE_UNSET = -1;
    /**
     * 媒体结束的时间
     */
    public static final long TIME_END_OF_SOURCE = Long.MIN_VALUE;
    /**
     * 一秒钟的单位毫秒值
     */
    public static final long MILLIS_PER_SECOND = 1000L;
    /**
     * 一秒钟的单位微秒值
     */
    public static final long MICROS_PER_SECOND = 1000000L;
    /**
     * 一秒钟的单位纳秒值
     */
    public static final long NANOS_PER_SECOND = 1000000000L;
    /**
     * 每字节的比特位数
     */
    public static final int BITS_PER_BYTE = 8;
    /**
     * 以字节为单位的浮点数的大小
     */
    public static final int BYTES_PER_FLOAT = 4;

}
