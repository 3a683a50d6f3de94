/*
 * Keeps the float window's pending tips in a queue that holds at most one message per type, and
 * skips messages shown recently. refresh takes an AccountList, updates the show and hide intervals
 * and the sequence, and enqueues new messages, replacing any queued message of the same type. poll
 * re-sorts by order and returns the first message that is neither recent nor expired.
 * recordMessages remembers shown messages in a bounded key list. getInstance, refresh, poll,
 * isEmpty and recordMessages throw IllegalStateException when called off the main thread.
 */
package com.evdavan.sdk.floatwindow.tips;

import android.content.Context;
import android.os.Looper;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.AccountList;
import com.evdavan.sdk.bean.MessageType;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.manager.ConfigManager;
import com.evdavan.sdk.util.LogUtil2;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 管理悬浮窗提示的
 * 
 */
public class TipsQueueManager {

	/**
	 * This is 60000 ms, used until refresh receives a non-null AccountList.
	 */
	private static final int DEFAULT_SHOW_INTERVAL = (int)TimeUnit.MINUTES.toMillis(1);
    private static final int DEFAULT_HIDE_INTERVAL = (int)TimeUnit.MINUTES.toMillis(1);

    // 消息的保留条数
	private static final int MSG_RESERVE_COUNT = 20;
	
	/**
	 * Keys of recently shown messages, formed as the type followed by the message id (type 11 with
	 * id 5 gives "115"), oldest first and capped by recordKey.
	 */
	private LinkedList<String> recentKeys = new LinkedList<String>();
	
	/**
	 * Maps each type to its queued message, so refresh can tell when a message of the same type
	 * has to be replaced.
	 */
	private Map<Integer, MessageType> messagesByType = new HashMap<Integer, MessageType>();
	/**
	 * Holds pending messages in arrival order; poll sorts it by order before taking the first.
	 */
	private LinkedList<MessageType> queue = new LinkedList<MessageType>();

	private static TipsQueueManager instance;
    private long sequence;
	private int showInterval = DEFAULT_SHOW_INTERVAL;
    private int hideInterval = DEFAULT_HIDE_INTERVAL;

    public static TipsQueueManager getInstance() {
        ensureMainThread();
		if (instance == null) {
			instance = new TipsQueueManager();
		}
		return instance;
	}

	public void refresh(Context context, AccountList accountList) {
        ensureMainThread();
        log("");
        if (accountList != null) {
            // Seconds from the AccountList become milliseconds, so 30 becomes 30000.
            showInterval = (int)TimeUnit.SECONDS.toMillis(accountList.getShowIntervalSeconds());
            hideInterval = (int)TimeUnit.SECONDS.toMillis(accountList.getHideIntervalSeconds());
            // The sequence is saved so getDelay can fall back to the stored value when this field
            // is still 0, as in a new instance.
            sequence = accountList.getSequence();
            ConfigManager.getInstance().getSettings().saveSequence(context, sequence);
            // 刷新收到的新消息
            List<MessageType> msgTypes = accountList.getMessageTypes();
			if (msgTypes != null && !msgTypes.isEmpty()) {
				for (MessageType messageType : msgTypes) {
					// Types 11 and 6 leave the float state alone; any other type calls
					// updateFloatState with true, even if the message is then skipped as recent.
					boolean isSysMsg = messageType.getType() == 11;
                    boolean isRefuseMsg = messageType.getType() == 6;
                    if (!isSysMsg && !isRefuseMsg) {
                        CorePlatform.getInstance().updateFloatState(context, true);
                    }
					// A message already recorded as shown is not queued again.
					if (!recentKeys.contains(messageType.getType() + "" + messageType.getMessageId())) {
						// Removes the first queued message of the same type, so a newer type 3
						// message replaces an older one instead of adding a second.
						if (messagesByType.containsKey(messageType.getType())) {
							for (Iterator<MessageType> it = queue
									.iterator(); it.hasNext();) {
								MessageType sub = it.next();
								if (sub.getType() == messageType.getType()) {
									it.remove();
									break;
								}
							}
						}

						messagesByType.put(messageType.getType(), messageType);
						queue.add(messageType);
					}
				}
			}
        }

        log("");
	}

	public MessageType poll() {
        ensureMainThread();
        MessageType msg = null;
        log("");
        // The queue is sorted on every poll because refresh only appends. Collections.sort is
        // stable, so messages with equal order keep their arrival order.
        if (!isEmpty()) {
            // resort
            Collections.sort(queue, new Comparator<MessageType>() {

                @Override
                public int compare(MessageType lhs, MessageType rhs) {
                    return compareByOrder(lhs, rhs);
                }

                int compareByOrder(MessageType lhs, MessageType rhs) {
                    return lhs.getOrder() - rhs.getOrder();
                }
            });

			msg =  queue.pollFirst();
			// Keeps the type index in step with the queue after removal.
			messagesByType.remove(msg.getType());
			
			// A recent or expired message is dropped and poll recurses to the next one, so each
			// call discards stale entries until it finds a valid one or the queue is empty, then
			// returns null.
			if (recentKeys.contains(msg.getType()+""+msg.getMessageId()) || msg.isExpired()) {
				// 该消息最近显示过，或应跳过
				msg = poll();
			} else {
                log("");
			}
        }

		return msg;
	}

	public boolean isEmpty() {
        ensureMainThread();
		return queue.isEmpty();
	}

    /**
     * 获取间隔时长
     * @param context 上下文对象
     * @return 间隔时长
     */
	public long getDelay(Context context) {
		// A positive in-memory sequence wins; with 0 or less, the value that refresh saved through
		// ConfigManager settings is read instead.
		return sequence > 0 ? sequence : ConfigManager.getInstance().getSettings().getSequence(context);
	}

	private void recordKey(int type, int msgId) {
		// With 20 keys held, the oldest is dropped before the add, so the list stays at 20.
		if (recentKeys.size() >= MSG_RESERVE_COUNT ) {
			// 将第一个移除
			recentKeys.pollFirst();
		}

		recentKeys.add(type + "" + msgId);
	}
	
	public void recordMessages(List<SystemMessage> msgs) {
        ensureMainThread();
        for (SystemMessage msg : msgs) {
			// The message id is narrowed to int before the key is built.
			recordKey(msg.getType(), (int) msg.getMessageId());
		}
	}

    private static void ensureMainThread() {
        // Compares the calling thread's looper with the main looper; a thread without a looper
        // gets null and also fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("only can be invoked in Main Thread!");
        }
    }

    public int getShowInterval() {
        return showInterval;
    }

    private void log(String msg) {
        // Every call site passes an empty string, so each log line shows only the queue contents.
        LogUtil2.debug("TipsQueueManager", msg + "" + queue.toString());
    }
}
