/*
 * Holds shared constants: server path pieces and page links, local file paths, integer request
 * codes, broadcast action names and response keys, payment keys, and the table and column names
 * used to cache each content category. Nested final classes group them by topic, so callers write
 * names such as Contact.New.NewList.TABLE.
 */
package com.dorridor.evepaper.tools;

import android.os.Environment;

/**
 * 常量类
 * 
 * 
 */
public class Contact {
	/**
	 * IP is the server root and GET, PUT, POST and DEL are paths relative to it; TIMEURL is IP +
	 * GET + "get_time" written out in full. The SHARE_ links end in "id=", so callers append an
	 * item id to them.
	 */
	public static final class Ip {
		public static final String IP = "http://203.0.113.10:8012/";
		public static final String GET = "evening_paper/index.php/get/";
		public static final String PUT = "evening_paper/index.php/put/";
		public static final String POST = "evening_paper/index.php/post/";
		public static final String DEL = "evening_paper/index.php/del/";
		public static final String HYW = "http://www.haoyicn.cn/mobile_guahaoHospitalList.html";
		public static final String DZB = "http://paper.example/epaper.php";
		public static final String TIMEURL = "http://203.0.113.10:8012/evening_paper/index.php/get/get_time";
		/**
		 * DisplayImageOptionsUtils puts IMAGEIP in front of image paths that do not contain
		 * "http".
		 */
		public static final String IMAGEIP = "http://203.0.113.10:8012/";
		public static final String IMAGEIP2 = "http://203.0.113.10:8012/evening_paper/";
		public static final String SHARE_NEW_URL = "http://203.0.113.10:8012/evening_paper/index.php/View/news?id=";
		public static final String SHARE_HOT_MESSAGE_URL = "http://203.0.113.10:8012/evening_paper/index.php/View/broke_news?id=";
		public static final String SHARE_ABOUT_URL = "http://203.0.113.10:8012/evening_paper/index.php/view/appointment?id=";
		public static final String SHARE_QUESTION_URL = "http://203.0.113.10:8012/evening_paper/index.php/View/question?id=";
	}

	/**
	 * FILEPATH is read once from Environment.getExternalStorageDirectory() when the class loads,
	 * and the other paths are files inside that folder.
	 */
	public static final class Name {
		public static final String FILEPATH = Environment
				.getExternalStorageDirectory().getPath() + "/EvePager";
		public static final String DBNAME = FILEPATH + "/addressbook.db";
		public static final String IMAGEPATH = FILEPATH + "/adimage.png";
		/**
		 * ApkDownload always hands this path to the system installer after a download.
		 */
		public static final String APKPATH = FILEPATH + "/whg.apk";
	}

	public static final class Code {
		public static final int REQUEST_PHOTU = 0xd4b5;
		public static final int REQUEST_CAMERA = 0xd4b6;
		public static final int REFRESH = 0x8a7d;
		public static final int LOADING = 0x1102;
		
	}
	
	/**
	 * The two action names start with the app package name; TOKEN starts a query string that a
	 * token value is appended to.
	 */
	public static final class Tag{
		public static final String WEIXINLOGIN = "com.dorridor.evepaper.weixinlogin";
		public static final String RECHARGSUCCESS = "com.dorridor.evepaper.rechargsuccess";
		
		public static final String TOKEN = "?token=";
		public static final String TOKENHEAD = "YOUR_TOKEN_HEAD";
		
		/**
		 * Key names used to read the status and result fields of a response.
		 */
		public static final String STATUE = "status";
		public static final String RESULTS = "results";
	}
	
	public static final class Key{
		public static final String WXAPP_ID ="YOUR_WX_APP_ID";
		public static final String MCH_ID = "YOUR_MCH_ID";
		
		public static final String KEY = "YOUR_WXPAY_API_KEY";
	}

	/**
	 * Each nested class names one table (TABLE) and its columns. Every table has a DATA column,
	 * list tables add TYPE, and detail and reply tables key their rows by a "parentid" column
	 * exposed as ID.
	 */
	public static final class New {

		public static final class NewList {
			public static final String TABLE = "news_table";
			public static final String DATA = "data";
			public static final String TYPE = "type";
		}

		public static final class NewDetail {
			public static final String TABLE = "news_detail_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

		/**
		 * The table spellings differ between categories ("news_reply_table" here,
		 * "hot_replys_table" below), so callers must use the constants, not typed strings.
		 */
		public static final class NewReplys {
			public static final String TABLE = "news_reply_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

		public static final class TopNewList {
			public static final String TABLE = "top_news_table";
			public static final String DATA = "data";
		}

	}

	/**
	 * Hot and About repeat the list, detail and reply layout of New.
	 */
	public static final class Hot {
	
		public static final class HotList {
			public static final String TABLE = "hot_table";
			public static final String DATA = "data";
			public static final String TYPE = "type";
		}

		public static final class HotDetail {
			public static final String TABLE = "hot_detail_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

		public static final class HotReplys {
			public static final String TABLE = "hot_replys_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

	}

	public static final class About {

		public static final class AboutList {
			public static final String TABLE = "about_table";
			public static final String DATA = "data";
			public static final String TYPE = "type";
		}

		public static final class AboutDetail {
			public static final String TABLE = "about_detail_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

		public static final class AboutReplys {
			public static final String TABLE = "about_replys_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

	}
	
	/**
	 * Same columns as a list table, plus the "parentid" column under the name PARENTID instead of
	 * ID.
	 */
	public static final class TypeId {
		public static final String TABLE = "message_id";
		public static final String DATA = "data";
		public static final String TYPE = "type";
		public static final String PARENTID = "parentid";
	}
	
	public static final class Question {

		public static final class ClassifyList {
			public static final String TABLE = "classify_table";
			public static final String DATA = "data";
		}

		/**
		 * Besides data and type, question rows carry the classify and selecttype columns.
		 */
		public static final class QuestionList {
			public static final String TABLE = "question_table";
			public static final String DATA = "data";
			public static final String CLASSIFY = "classify";
			public static final String SELECT = "selecttype";
			public static final String TYPE = "type";
		}

		public static final class QuestionDetail {
			public static final String TABLE = "question_detail_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

		public static final class QuestionReplys {
			public static final String TABLE = "question_replys_table";
			public static final String DATA = "data";
			public static final String ID = "parentid";
		}

	}
	
	/**
	 * User tables hold only a data column.
	 */
	public static final class User {

		public static final class UserBalance {
			public static final String TABLE = "user_balance_table";
			public static final String DATA = "data";
		}

		public static final class UserInfo {
			public static final String TABLE = "user_info_table";
			public static final String DATA = "data";
		}

	}
}
