/*
 * Keeps a SQLite table of background pictures in step with the image files in the backgrounds
 * directory. Each row stores a few BgBean fields as columns plus the whole bean as Gson JSON.
 * Reads rebuild beans from the json column only, while last_time orders the recent list. Writes go
 * through the helper's writable database inside a transaction, reads through its readable one, and
 * errors are swallowed, so callers get empty results instead of exceptions.
 */
package com.evlazo.note.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.evlazo.note.ink.bean.BgBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.files.NoteFileHelper;
import com.evlazo.note.ink.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class BgDBTask
{
  private BgDBTask() {}
  
  /**
   * If anything throws before setTransactionSuccessful, endTransaction in finally rolls the insert
   * back.
   */
  public static void addBg(BgBean bean)
  {
    try
    {
      getWsd().beginTransaction();
      ContentValues values = getBgContentValues(bean);
      getWsd().insert("bg_table", "_id", values);
      getWsd().setTransactionSuccessful();
    }
    catch (SQLException e)
    {
      return;
    }
    finally
    {
      getWsd().endTransaction();
    }
  }
  
  /**
   * Adds a row for each .png and .jpg file, png first, whose bg_id is not yet stored, and
   * generates a thumbnail for every file, stored or not. It returns how many beans were passed to
   * addBg, or the count so far if something throws. Being synchronized, two builds cannot both see
   * an id as absent and insert it twice.
   */
  public static synchronized int buildBgTable()
  {
    int count = 0;
    try
    {
      String dirPath = FileManager.getInkPicBgDirPath();
      List<String> jpgList = NoteFileHelper.GetInstance().GetFileList(dirPath, ".jpg");
      List<String> fileList = NoteFileHelper.GetInstance().GetFileList(dirPath, ".png");
      fileList.addAll(jpgList);
      for (int i = 0; i < fileList.size(); i++)
      {
        BgBean bean = new BgBean(fileList.get(i));
        BgBean.genaralThumbPicBitmap(bean.path);
        if (!isExitBg(bean.id))
        {
          addBg(bean);
          count++;
        }
      }
      return count;
    }
    catch (Exception e) {}
    return count;
  }
  
  /**
   * The count from buildBgTable is discarded.
   */
  public static void buildBgTableThread()
  {
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        BgDBTask.buildBgTable();
      }
    }).start();
  }
  
  private static void clearGb()
  {
    getWsd().execSQL("delete * from bg_table");
  }
  
  public static void deleteBg(BgBean bean)
  {
    try
    {
      getWsd().beginTransaction();
      getWsd().delete("bg_table", "bg_id=?", new String[] { "" + bean.id });
      getWsd().setTransactionSuccessful();
    }
    catch (SQLException e)
    {
      return;
    }
    finally
    {
      getWsd().endTransaction();
    }
  }
  
  /**
   * Returns null when no row has this id or any step throws. With duplicate ids, only the first
   * row returned is used.
   */
  public static BgBean getBg(int bgId)
  {
    Gson gson = new Gson();
    BgBean bean = null;
    try
    {
      String sql = "select * from bg_table where bg_id = " + bgId;
      Cursor cursor = getRsd().rawQuery(sql, null);
      bean = !cursor.moveToNext() ? null
          : gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), BgBean.class);
      cursor.close();
    }
    catch (Exception e) {}
    return bean;
  }
  
  /**
   * The json column holds the full bean, which getBg and getBgList read back. The other columns
   * copy single fields for queries such as the last_time ordering.
   */
  private static ContentValues getBgContentValues(BgBean bean)
  {
    Gson gson = new Gson();
    ContentValues values = new ContentValues();
    try
    {
      values.put("bg_id", bean.id);
      values.put("path", bean.path);
      values.put("thumb_path", bean.ThumbPath);
      values.put("key", bean.key);
      values.put("last_time", bean.lastTime);
      values.put("times", bean.times);
      values.put("json", gson.toJson(bean));
    }
    catch (Exception e) {}
    return values;
  }
  
  /**
   * Most recently used come first: with limit 5, these are the five rows with the highest
   * last_time.
   */
  public static List<BgBean> getBgList(int limit)
  {
    return getBgList("select * from bg_table order by last_time desc limit " + limit);
  }
  
  /**
   * The query must select a json column. On an exception the error is logged and the rows parsed
   * so far are returned.
   */
  public static List<BgBean> getBgList(String sql)
  {
    Gson gson = new Gson();
    List<BgBean> list = new ArrayList<>();
    try
    {
      Cursor cursor = getRsd().rawQuery(sql, null);
      while (cursor.moveToNext())
      {
        list.add(gson.fromJson(cursor.getString(cursor.getColumnIndex("json")), BgBean.class));
      }
      cursor.close();
      return list;
    }
    catch (Exception e)
    {
      AppLogger.e(e.getMessage());
    }
    return list;
  }
  
  private static SQLiteDatabase getRsd()
  {
    return NoteDatabaseHelper.getInstance().getReadableDatabase();
  }
  
  private static SQLiteDatabase getWsd()
  {
    return NoteDatabaseHelper.getInstance().getWritableDatabase();
  }
  
  /**
   * True when at least one row has this bg_id, and false on any exception.
   */
  public static boolean isExitBg(int bgId)
  {
    boolean exists = false;
    try
    {
      String sql = "select bg_id from bg_table where bg_id  = " + bgId;
      Cursor cursor = getRsd().rawQuery(sql, null);
      if (cursor != null) {
        exists = cursor.moveToFirst();
        cursor.close();
      }
    }
    catch (Exception e) {}
    return exists;
  }
  
  /**
   * Rewrites every row with this bg_id. When none matches, nothing changes and no row is added.
   */
  public static void updateBg(BgBean bean)
  {
    try
    {
      getWsd().beginTransaction();
      ContentValues values = getBgContentValues(bean);
      getWsd().update("bg_table", values, "bg_id =? ", new String[] { "" + bean.id });
      getWsd().setTransactionSuccessful();
    }
    catch (SQLException e)
    {
      return;
    }
    finally
    {
      getWsd().endTransaction();
    }
  }
}
