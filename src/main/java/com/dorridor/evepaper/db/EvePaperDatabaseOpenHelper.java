/*
 * Keeps one process-wide handle to an SQLite file at the paths given by Contact.Name. The first
 * getDbOpenHelper call stores the Context and builds the instance, and its constructor copies the
 * bundled asset database to that file when the file is missing. Every read, insert and delete then
 * opens the file, runs its single statement and closes it again through the shared db field, so no
 * connection stays open between calls. Reads return only the "data" column and pass it to a
 * listener callback before the method returns.
 */
package com.dorridor.evepaper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorridor.evepaper.tools.Contact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 本地数据统管类
 */
public class EvePaperDatabaseOpenHelper {
	private static Context context;
	private static EvePaperDatabaseOpenHelper dbOpenHelper;
	private static Executor threadPool;
	private SQLiteDatabase db;
	private File trueFile;
	private File filePath;
	/**
	 * Row id from the last insert; -1 means that insert failed.
	 */
	private long statue;

	public void creatDatabase() {

		trueFile = new File(Contact.Name.DBNAME);
		filePath = new File(Contact.Name.FILEPATH);
		// The parent directory must exist before createNewFile, which would otherwise throw.
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		boolean exists = trueFile.exists();
		try {
			if (!exists) {// 不存在时从assets复制数据库
				trueFile.createNewFile();

				InputStream is = context.getAssets().open("db/evePagerDataBase.db");
				OutputStream os = new FileOutputStream(trueFile);
				byte[] buffer = new byte[2048];
				int len = -1;
				// Copies in 2048-byte chunks until read returns -1 at the end of the stream.
				while ((len = is.read(buffer)) > 0) {
					os.write(buffer, 0, len);
				}
				os.flush();
				os.close();
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException at any step removes the half-written file, so the exists check fails
			// the next time creatDatabase runs and the copy is tried again.
			trueFile.delete();// 复制失败时删掉不完整的数据库，下次启动重新复制
		}

	}

	private EvePaperDatabaseOpenHelper() {
		creatDatabase();
	}

	public SQLiteDatabase openDb() {
		// Returns null when the file is absent, for example after a failed copy; every caller then
		// skips its work without calling its listener.
		if (trueFile.exists()) {
			if (trueFile.exists()) {
				db = SQLiteDatabase.openDatabase(trueFile.getAbsolutePath(),
						null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				return db;
			}

		}
		return null;
	}

	public void closeDb() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public static EvePaperDatabaseOpenHelper getDbOpenHelper(Context context) {
		// Only the first caller's Context is kept; later calls return the same instance and ignore
		// their argument.
		if (dbOpenHelper == null) {
			EvePaperDatabaseOpenHelper.context = context;
			dbOpenHelper = new EvePaperDatabaseOpenHelper();
			threadPool = Executors.newSingleThreadScheduledExecutor();
		}
		return dbOpenHelper;
	}

	/**
	 * 插入一条数据的方法
	 * 
	 * @param tabName
	 *            数据表名称
	 * @param contentValues
	 *            插入的数据
	 */
	public void insert(final String tabName, final ContentValues contentValues) {
		if (openDb() != null) {
			db.beginTransaction();
			statue = db.insert(tabName, null, contentValues);
			// The transaction commits only when insert returned a row id; on -1, endTransaction
			// rolls it back.
			if (statue != -1) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			closeDb();
		}
	}

	/**
	 * 删除一整张表数据的方法
	 * 
	 * @param tabName
	 *            删除的表名
	 */
	public void delete(String tabName) {
		if (openDb() != null) {
			db.delete(tabName, null, null);
			closeDb();
		}
	}

	/**
	 * 根据指定条件，删除一个局部的表的数据方法
	 * 
	 * @param tabName
	 *            表名
	 * @param whereClause
	 *            需要删除的数据 中的selected字段名
	 * @param whereArgs
	 *            删除的条件
	 */
	public void delete(String tabName, String whereClause, String... whereArgs) {
		if (openDb() != null) {
			// whereClause must be a single column name, because " = ?" is appended; for example,
			// delete("t", "id", "7") removes the rows where id = '7'.
			db.delete(tabName, whereClause + " = ?", whereArgs);
			closeDb();
		}
	}

	/**
	 * 批量查询数据库(返回一个表中所有的数据(data))
	 * 
	 * @param tabName
	 *            数据表的名字
	 * @param onQueryListLinstener
	 *            查询监听数据，所返回的list为字符串类型的集合
	 * */
	public void queryList(String tabName,
			OnQueryListLinstener onQueryListLinstener) {
		if (openDb() != null) {
			Cursor cursor = db.query(tabName, new String[] { "data" }, null,
					null, null, null, null);
			if (cursor != null) {
				if (onQueryListLinstener != null) {
					cursor.moveToPosition(-1);
					// 循环读取游标内所有的数据
					List<String> dataList = new ArrayList<String>();
					String data;
					// Rows come back in cursor order; an empty table yields an empty list, not
					// null.
					while (cursor.moveToNext()) {
						data = cursor.getString(cursor.getColumnIndex("data"));
						dataList.add(data);
					}
					onQueryListLinstener.queryList(dataList);
					cursor.close();
				}
			}
			closeDb();
		}
	}

	public void queryList(String tabName, String selected,
			OnQueryListLinstener onQueryListLinstener, String... selectArgs) {
		if (openDb() != null) {
			Cursor cursor = db.query(tabName, new String[] { "data" },
					selected, selectArgs, null, null, null);
			if (cursor != null) {
				if (onQueryListLinstener != null) {
					cursor.moveToPosition(-1);
					// 循环读取游标内所有的数据
					List<String> dataList = new ArrayList<String>();
					String data;
					while (cursor.moveToNext()) {
						data = cursor.getString(cursor.getColumnIndex("data"));
						dataList.add(data);
					}
					onQueryListLinstener.queryList(dataList);
					cursor.close();

				}
			}
			closeDb();
		}
	}

	/**
	 * 按条件查询数据库(返回最后一条匹配的数据(data))
	 * 
	 * @param tabName
	 *            数据表的名字
	 * @param clunm
	 *            查询数据的字段名
	 * @param values
	 *            查询的条件
	 * @param onQueryLinstener
	 *            查询监听数据，所返回的string为字符串，即blob存储类型的数据被转成string类型
	 * */
	public void query(String tabName, String clunm, String values,
			OnQueryLinstener onQueryLinstener) {

		if (openDb() != null) {
			Cursor cursor = db.query(tabName, new String[] { "data" },
					clunm + " = ?", new String[] { values }, null, null, null);
			if (cursor != null) {
				if (onQueryLinstener != null) {
					cursor.moveToPosition(-1);
					String data = "";
					// Walks every matching row but keeps only the last one's data; when nothing
					// matches, the listener gets an empty string.
					while (cursor.moveToNext()) {
						data = cursor.getString(cursor.getColumnIndex("data"));

					}
					Log.e("database", "data = " + data);
					onQueryLinstener.query(data);
					cursor.close();

				}
			}
			closeDb();
		}
	}

	/**
	 * 回调数据
	 * 
	 */
	public interface OnQueryLinstener {
		/**
		 * 
		 * @param data
		 *            查询出的json数据以字符串格式返回出，数据为String类型
		 */
		void query(String data);
	}

	public interface OnQueryListLinstener {
		/**
		 * 
		 * @param data
		 *            查询出的json数据以字符串格式返回出，数据为String类型集合
		 */
		void queryList(List<String> data);
	}

}
