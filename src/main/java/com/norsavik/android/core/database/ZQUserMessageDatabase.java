/*
 * Stores a user's messages in table_user_message and reads them back for the currently logged-in
 * user, who is identified by the eid and phone number from UserManager. Messages are upserted by
 * message_id. They are read either one at a time by id or all together for the current user,
 * newest first. Each row also carries a read state that is written and read apart from the message
 * body, and 0 counts as unread. Every method calls ensureDatabaseOpen before it uses the db handle
 * shared through BaseDao.
 */
package com.norsavik.android.core.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.norsavik.android.core.UserManager;
import com.norsavik.android.core.model.bean.UserMessageBean;

import java.util.ArrayList;
import java.util.List;

public class ZQUserMessageDatabase extends BaseDao {
  /**
   * 保存消息列表
   *
   * @param messageBeans 消息列表
   */
  public static void insertOrUpdateUserMessage(List<UserMessageBean> messageBeans) {

    ensureDatabaseOpen();
    // All rows are written inside one transaction; an empty list still opens and commits an empty
    // one.
    db.beginTransaction();
    for (UserMessageBean message : messageBeans) {

      // Each row is stamped with the current user's eid and phone so the per-user queries below
      // find it; the values carry no read state, so updating an existing row keeps its read state.
      ContentValues values = new ContentValues();
      values.put("message_id", message.getId());
      values.put("message_title", message.getTitle());
      values.put("message_modify_time", message.getModifyTime());
      values.put("message_content", message.getMsgContent());
      values.put("message_type", message.getMsgType());
      values.put("message_object_id", message.getObjectId());
      values.put("message_user_eid", UserManager.getInstance().getEid());
      values.put("message_user_phone",
          UserManager.getInstance().getPhoneNumber());
      values.put("message_book_type", message.getBookType());

      // The existence check matches message_id alone, so a row with the same id is overwritten,
      // user columns included, instead of being duplicated.
      Cursor cursor = db.query(
          "table_user_message",
          null,
          "message_id = ? ",
          new String[]{message.getId() + ""},
          null, null, null);

      // If the query yields a null cursor this message is neither inserted nor updated.
      if (cursor != null) {

        if (cursor.getCount() > 0) {
          db.update("table_user_message", values,
              "message_id= ?",
              new String[]{message.getId() + ""});
        } else {
          db.insert("table_user_message", null, values);
        }

        cursor.close();
      }
    }
    // Marking success before endTransaction is what commits the batch; ending without it rolls
    // every row back.
    db.setTransactionSuccessful();
    db.endTransaction();
  }

  /**
   * 根据消息ID查询消息
   *
   * @param messageId 消息 ID，为0时代表查询当前用户的所有消息
   * @return 消息
   */
  public static ArrayList<UserMessageBean> findUserMessage(long messageId) {

    ensureDatabaseOpen();
    ArrayList<UserMessageBean> messageBeans = new ArrayList<>();
    Cursor cursor;

    // Only the id 0 branch filters by the current user's eid and phone; a specific id matches that
    // row whoever it belongs to, and both branches sort newest modification time first.
    if (0 == messageId) {
      // 查询所有消息
      String order = "message_modify_time DESC";
      cursor = db.query(
          "table_user_message",
          null,
          "message_user_eid = ? AND message_user_phone = ?",
          new String[]{UserManager.getInstance().getEid(),
              UserManager.getInstance().getPhoneNumber()},
          null, null, order);

    } else {
      // 根据消息id查询特定消息
      cursor = db.query(
          "table_user_message",
          null,
          "message_id= ?",
          new String[]{messageId + ""},
          null, null,
          "message_modify_time DESC");
    }

    if (cursor != null) {

      // Any exception while mapping, such as a column missing for getColumnIndexOrThrow, ends the
      // loop and the rows mapped so far are still returned.
      try {
        while (cursor.moveToNext()) {

          UserMessageBean bean = new UserMessageBean();
          bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("message_id")));
          // The stored modification time is what the bean exposes as its create time.
          bean.setCreateTime(cursor.getString(
              cursor.getColumnIndexOrThrow("message_modify_time")));
          bean.setMsgContent(cursor.getString(
              cursor.getColumnIndexOrThrow("message_content")));
          bean.setTitle(cursor.getString(
              cursor.getColumnIndexOrThrow("message_title")));
          bean.setObjectId(cursor.getString(
              cursor.getColumnIndexOrThrow("message_object_id")));
          bean.setMsgType(cursor.getString(
              cursor.getColumnIndexOrThrow("message_type")));
          bean.setReadState(cursor.getInt(
              cursor.getColumnIndexOrThrow("message_read_state")));
          bean.setBookType(cursor.getString(
              cursor.getColumnIndexOrThrow("message_book_type")));
          messageBeans.add(bean);
        }

      } catch (Exception ignored) {
      }

      cursor.close();
    }
    // Never null: an empty list comes back when nothing matches or the cursor is null.
    return messageBeans;
  }

  /**
   * 设置消息阅读状态
   *
   * @param messageId 消息ID
   * @param state 消息阅读状态
   */
  public static void setMessageReadState(long messageId, int state) {
    ensureDatabaseOpen();
    ContentValues values = new ContentValues();
    // Only the read state column changes; an unknown id updates no rows.
    values.put("message_read_state", state);
    db.update("table_user_message", values,
        "message_id= ?",
        new String[]{messageId + ""});
  }

  /**
   * 获取消息阅读状态
   *
   * @param messageId 消息ID
   * @return 阅读状态
   */
  public static int getMessageReadState(long messageId) {
    ensureDatabaseOpen();
    int state = 0;
    Cursor cursor = db.query(
        "table_user_message",
        null,
        "message_id= ?",
        new String[]{messageId + ""},
        null, null, null);

    if (cursor != null) {

      // If several rows share the id the last one's state wins; with no row the result stays 0.
      while (cursor.moveToNext()) {
        state = cursor.getInt(cursor.getColumnIndex("message_read_state"));
      }
      cursor.close();
    }
    return state;
  }

  /**
   * 获取未读消息数量
   *
   * @return 未读消息数量
   */
  public static int getUnreadMessageCount() {

    // Any login state other than 1 counts as no unread messages, without touching the database.
    if (UserManager.getInstance().getLoginState() != 1) {
      return 0;
    }
    ensureDatabaseOpen();
    int count = 0;
    // Unread means read state 0 for the current user, and the count is simply the cursor's row
    // count.
    Cursor cursor = db.query(
        "table_user_message",
        null,
        "message_read_state = ? AND message_user_eid = ? AND message_user_phone = ?",
        new String[]{"0",
            UserManager.getInstance().getEid(),
            UserManager.getInstance().getPhoneNumber()},
        null, null, null);

    if (cursor != null) {
      count = cursor.getCount();
      cursor.close();
    }
    return count;
  }
}
