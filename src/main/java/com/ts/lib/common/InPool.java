/*
 * Keeps a shared, singly linked free list of InPool objects, chained through next and capped at 50
 * entries, with every change made while holding sPoolSync. obtain takes the newest pooled object
 * or makes a new one and marks it in use. recycle marks the object recycled and pushes it back.
 * removeMessages empties the list.
 */
package com.ts.lib.common;

/**
 * 可回收不同对象的基类，可由外部进行池的处置
 *
 */
public class InPool {


    /**
     * 删除可回收的对象
     */
    public static void removeMessages() {
        ObjPool.removeAll();//删除对象池中所有的对象
    }


    /**
     * Works on the shared pool, not on this object: it returns the most recently recycled
     * instance, or a new one when the list is empty, and overwrites flags with IN_USE so that
     * isRecycled reads false again.
     */
    public InPool obtain() {
        InPool ret = ObjPool.obtain();//获取对象
        ret.flags = IN_USE;
        return ret;
    }

    /**
     * Flags are set before the hand-off, so when the pool already holds 50 objects the object is
     * not linked in but still reads as recycled.
     */
    public void recycle() {
        this.flags = IN_RECYCLE;
        ObjPool.recycle(this);//回收对象
    }

    public boolean isRecycled() {
        return (this.flags & IN_RECYCLE) == IN_RECYCLE;
    }

    /**
     * Bit values for flags; obtain and recycle assign them whole rather than OR them, so only one
     * state holds at a time.
     */
    private static final int IN_USE = 0x01;
    private static final int IN_RECYCLE = 0x02;

    public int flags;
    public InPool next;//下一个对象

    public static class ObjPool {
        // 保存可回收的消息链
        public static InPool head;
        // 回收消息链中消息总数
        public static int size = 0;
        public static final byte[] sPoolSync = new byte[0];//获取一个对象同步器
        private static final int MAX_POOL_SIZE = 50;

        /**
         * Pops the head inside the lock; the fallback object is built after the lock is released
         * because making it touches no shared state.
         */
        public static InPool obtain() {
            synchronized (sPoolSync) {
                if (head != null) {
                    InPool ret = head;
                    head = ret.next;
                    // Unlinks the taken node so that it does not keep the rest of the chain
                    // reachable.
                    ret.next = null;
                    size--;
                    Logger.d("T.ObjPool复用-->" + ret.hashCode() + " 对象池size:" + size);
                    return ret;
                }
            }
            return new InPool();
        }

        public static void recycle(InPool obj) {
            if (null == obj) {
                return;
            }
            synchronized (sPoolSync) {
                // Pushes onto the head, so the pool is last in, first out: recycling A and then B
                // makes the next obtain return B.
                if (size < MAX_POOL_SIZE) {
                    obj.next = head;
                    head = obj;
                    size++;
                    Logger.d("T.ObjPool回收-->" + obj.hashCode() + " 对象池size:" + size);
                }
            }
        }

        public static void removeAll() {
            synchronized (sPoolSync) {
                // Clears every next link before head is dropped, so no removed node keeps the
                // others reachable.
                for (InPool cur = head; cur != null; ) {
                    InPool tmp = cur;
                    cur = cur.next;
                    tmp.next = null;
                }
                head = null;
                size = 0;
            }
        }
    }
}
