/*
 * Runs a self-rescheduling Handler loop that queries messages newer than a stored time cursor and
 * advances that cursor from each reply. Each notification carries a PendingIntent broadcast with
 * the message object and a per-process token. The registered receiver accepts only broadcasts with
 * a matching token. It then opens ZQStubActivity, which wraps an activity intent chosen from the
 * message type. It also logs the click and marks the message read.
 */
package com.norsavik.android.sfreader.ui.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.norsavik.android.core.UserAction;
import com.norsavik.android.core.cache.GlobalSharedPreferences;
import com.norsavik.android.core.database.ZQUserActionDatabase;
import com.norsavik.android.core.database.ZQUserMessageDatabase;
import com.norsavik.android.core.model.bean.PageDataBean;
import com.norsavik.android.core.model.bean.UserMessageBean;
import com.norsavik.android.core.model.http.RetrofitHelper;
import com.norsavik.android.core.utils.RxUtils;
import com.norsavik.android.core.utils.ZQDatabaseUtils;
import com.norsavik.android.sfreader.R;
import com.norsavik.android.sfreader.ui.ZQStubActivity;
import com.norsavik.android.sfreader.ui.bookstore.AudioDetailActivity;
import com.norsavik.android.sfreader.ui.bookstore.BookDetailActivity;
import com.norsavik.android.sfreader.ui.cloudfile.CloudFileActivity;
import com.norsavik.android.sfreader.ui.news.EnterpriseNewsActivity;
import com.norsavik.android.sfreader.ui.push.PushMessageNotice;
import com.norsavik.android.sfreader.ui.push.PushMessageUrl;
import com.norsavik.android.sfreader.ui.video.VideoPlayDetailActivity;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.UUID;

/**
 * Polls the message list every five minutes and, while 消息推送 is on, posts one notification per
 * returned message.
 * Clicks come back through a package-local broadcast.
 */
public class MessageService extends Service {

	/**
	 * Shared by all notifications and replaced on each showNotification call.
	 */
	static volatile NotificationCompat.Builder builder;
	/**
	 * Generated when the class loads. A PendingIntent created under an earlier process carries a
	 * different token, so its broadcast is dropped in onReceive.
	 */
	private static final String CLICK_TOKEN = UUID.randomUUID().toString();
	protected Handler mH = new Handler() {
		// Queries first, then posts the next run 300000 ms (five minutes) ahead. The loop keeps
		// going whether the query succeeds or fails.
		public void handleMessage(Message msg) {
			dispatchQueryMessageList();
			mH.sendEmptyMessageDelayed(0, 60 * 1000 * 5);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(new Message_Noti_Click(), new IntentFilter("message_noti_click"));
		// The first query runs five minutes after onCreate, not at once.
		mH.sendEmptyMessageDelayed(0, 60 * 1000 * 5);
	}

	protected class Message_Noti_Click extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without the current token are ignored.
			if (!CLICK_TOKEN.equals(intent.getStringExtra("message_click_token"))) {
				return;
			}
			gotoNotificatonUI(intent);
		}
	}

	protected void dispatchQueryMessageList() {
		String fromPush = GlobalSharedPreferences.getInstance().getPushMessageLastTime();
		String fromSystem = GlobalSharedPreferences.getInstance().getMessageListMessageLastTime();
		// Both stored times must parse as longs, or a NumberFormatException is thrown. The later
		// one plus 1000 ms is used; for example, "5000" and "8000" give 9000.
		long messageLastTime = Math.max(Long.parseLong(fromPush) + 1000, Long.parseLong(fromSystem) + 1000);
		// A result of 0 or less falls back to now; for example, both stored as "-1000" give 0,
		// which becomes the current time.
		if (0 >= messageLastTime) {
			messageLastTime = System.currentTimeMillis();
		}
		// Asks for page 1 with up to 1000 messages newer than the cursor.
		RetrofitHelper.getInstance().getZqswApis()
				.getMessageList(1, 1000, messageLastTime)
				.compose(RxUtils.io_main())
				.compose(RxUtils.<PageDataBean<UserMessageBean>>handleResult())
				.subscribe(new Consumer<PageDataBean<UserMessageBean>>() {
					@Override
					public void accept(PageDataBean<UserMessageBean> userMessageBeanPageDataBean) throws Exception {
						if (null != userMessageBeanPageDataBean) {
							List<UserMessageBean> list = userMessageBeanPageDataBean.getRows();
							for (UserMessageBean messageBean : list) {
								// 消息推送 off (SetActivity): no notification.
								if (GlobalSharedPreferences.getInstance().getSetting("push_message", true)) {
									showNotification(messageBean);
								}
							}
							// The cursor moves to the first row's createTime even when
							// notifications are off, so those rows are not fetched again.
							if (list.size() > 0) {
								GlobalSharedPreferences.getInstance().setPushMessageLastTime(list.get(0).createTime);
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
					}
				});
	}


	protected void showNotification(UserMessageBean messageBean) {
		NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent("message_noti_click");
		intent.setPackage(getPackageName());
		intent.putExtra("message_click_token", CLICK_TOKEN);
		intent.putExtra("message_bean_object", messageBean);
		// Using the message id as the request code gives each message its own PendingIntent.
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id recurs. The long id is cast to
		// int.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) messageBean.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder = new NotificationCompat.Builder(this);

		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setCategory(NotificationCompat.CATEGORY_TRANSPORT)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setTicker(messageBean.getTitle())
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentTitle(messageBean.getTitle())
				.setContentText(messageBean.getMsgContent());

		Notification notification = builder.build();
		// The same int id is used here, so a later message with that id replaces the shown
		// notification.
		mNotifyManager.notify((int) messageBean.getId(), notification);
		ZQDatabaseUtils.notifyUserMessageDataChange();
	}

	protected void gotoNotificatonUI(Intent intent) {
		// Missing extras mean the click does nothing.
		UserMessageBean userMessageBean = (UserMessageBean) intent.getSerializableExtra("message_bean_object");
		if (null == userMessageBean) {
			return;
		}
		Intent fromPushIntent = new Intent();
		Intent notiIntent = changeIntent(userMessageBean);
		fromPushIntent.setClass(this, ZQStubActivity.class);
		fromPushIntent.putExtra("from_push_message", true);
		fromPushIntent.putExtra("from_push_intent", notiIntent);
		// NEW_TASK is needed to start an activity from a Service context.
		fromPushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(fromPushIntent);
		ZQUserActionDatabase.insertOrUpdateUserAction(UserAction.Notification_Message_Click,
				"messageId=" + userMessageBean.getId() + "&" + UserAction.TimeStamp + System.currentTimeMillis());
		// Read state 1 is stored for the message, and listeners are told the message data changed.
		ZQUserMessageDatabase.setMessageReadState(userMessageBean.getId(), 1);
		ZQDatabaseUtils.notifyUserMessageDataChange();
	}


	protected Intent changeIntent(UserMessageBean userMessageBean) {

		Intent content = new Intent();
		// msgType must be numeric, or parseInt throws.
		int msgType = Integer.parseInt(userMessageBean.getMsgType());
		content.putExtra("content_id", userMessageBean.objectId);
		content.putExtra("content_name", userMessageBean.getTitle());
		// Type 1 opens AudioDetailActivity when bookType is "2" (any case), otherwise
		// BookDetailActivity. Type 7 also opens BookDetailActivity. An unlisted type returns an
		// intent with no target class.
		if (1 == msgType) {
			if (userMessageBean.bookType.compareToIgnoreCase("2") == 0) {
				content.setClass(this, AudioDetailActivity.class);
			} else {
				content.setClass(this, BookDetailActivity.class);
			}
		} else if (4 == msgType) {
			content.setClass(this, CloudFileActivity.class);
		} else if (2 == msgType) {
			content.setClass(this, EnterpriseNewsActivity.class);
		} else if (3 == msgType) {
			content.setClass(this, VideoPlayDetailActivity.class);
		} else if (5 == msgType) {
			content.setClass(this, PushMessageNotice.class);
		} else if (6 == msgType) {
			content.setClass(this, PushMessageUrl.class);
		} else if (7 == msgType) {
			content.setClass(this, BookDetailActivity.class);
		}
		return content;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

}
