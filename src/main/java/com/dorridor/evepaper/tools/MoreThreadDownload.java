/*
 * Downloads one HTTP resource into a local file by splitting its length into byte ranges that
 * parallel threads fetch. startDownLoad builds an instance, and prepare runs a background thread
 * that requests the whole resource, presizes the file to the reported length, then starts one
 * DownLoad per range. Each DownLoad sends its range in a Range header and writes the bytes at its
 * own offset in the shared file. The shared finished counter lets the last thread to complete fire
 * the callback, which happens only for the apk type.
 */
package com.dorridor.evepaper.tools;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class MoreThreadDownload{
	//文件下载地址
	private String httpUrl;
	//下载的类型
	private String type;
	//保存文件的路径
	private String filePath;
	//线程的个数
	private int threadCount;
	//下载完毕的线程个数
	private AtomicInteger finished = new AtomicInteger();
	private OnDownLoadComplate onDownLoadComplate;
	/**
	 * httpUrl is a path appended to a fixed server base; the private constructor means instances
	 * come only from startDownLoad.
	 */
	private MoreThreadDownload(String httpUrl, String filePath, String type, int count, OnDownLoadComplate onDownLoadComplate) {
		super();
		this.httpUrl = "http://203.0.113.1:8012/" + httpUrl;
		Log.e("downLoad", type+"httpUrl = " + this.httpUrl);
		this.filePath = filePath;
		this.type = type;
		this.threadCount = count;
		this.onDownLoadComplate = onDownLoadComplate;
	}
	public static void startDownLoad(String httpUrl, String filePath, String type, int count, OnDownLoadComplate onDownLoadComplate){
		new MoreThreadDownload(httpUrl, filePath, type, count, onDownLoadComplate).prepare();
	}
	private void prepare(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// An existing image file is removed first; other types are overwritten in
					// place by setLength and the range writes.
					if("image".equalsIgnoreCase(type)){
						File file = new File(filePath);
						if(file.exists()){
							file.delete();
						}
					}
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(10*1000);
					conn.setRequestMethod("GET");
					int connCode = conn.getResponseCode();
					Log.e("downLoad", type+"connCode = " + connCode);
					if(connCode == 200){
						int length = conn.getContentLength();
						System.out.println(type+"文件总长度："+length);
						RandomAccessFile raf = new RandomAccessFile(filePath, "rwd");
						// Presizing lets every thread seek straight to its own offset and write
						// without waiting for the others.
						raf.setLength(length);
						raf.close();
						// Integer division, with the last thread taking the remainder: length 1000
						// with 3 threads gives size 333 and ranges 0-332, 333-665 and 666-1000.
						int size = length/threadCount;
						for(int i=1; i<=threadCount; i++){
							//每个线程下载的开始位置
							int startIndex = (i-1)*size;
							int endIndex = i*size-1;
							if(i == threadCount){
								endIndex = length;
							}
							System.out.println(type+"线程："+i+"下载:---"+startIndex+"--->"+endIndex);
							new DownLoad(startIndex, endIndex, i).start();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					System.out.printf("服务器错误!");
				} catch (IOException e) {
					e.printStackTrace();
					System.out.printf("服务器错误!");
				}
			}
		}).start();
	}
	private class DownLoad extends Thread{
		//私有的下载位置
		private int startIndex;
		private int endIndex;
		private int threadId;
		
		public DownLoad(int startIndex, int endIndex, int threadId){
			this.threadId = threadId;
			this.startIndex = startIndex;
			this.endIndex = endIndex;
		}
		public void run(){
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				URL url = new URL(httpUrl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(10*1000);
				conn.setRequestMethod("GET");
				//只请求本线程负责的字节范围
				conn.addRequestProperty("Range", "bytes="+startIndex+"-"+endIndex);
				int connCode = conn.getResponseCode();
				System.out.println("code:"+connCode);
				//获取流
				is = conn.getInputStream();
				// Each thread opens its own handle and seeks to startIndex, so the threads write
				// to disjoint regions of the file.
				raf = new RandomAccessFile(filePath, "rwd");
				raf.seek(startIndex);
				int len = 0;
				byte[] buf = new byte[1024];
				while((len=is.read(buf)) != -1){
					raf.write(buf, 0, len);
				}
				is.close();
				raf.close();
				System.out.println(type+"线程："+threadId + "下载完毕");
				if("apk".equalsIgnoreCase(type)){
					// incrementAndGet is atomic, so exactly one thread sees the count reach
					// threadCount and fires the callback. A thread that ends in an IOException
					// never increments, so in that case the callback is not fired.
					if(finished.incrementAndGet() == threadCount){
						if(onDownLoadComplate != null){
							onDownLoadComplate.onDownLoadComplate();
						}
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closes the streams when an exception skipped the closes in the try block.
				try {
					if(is != null){
						is.close();
					}
					if(raf != null){
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Invoked once, on a worker thread, after every apk range has been written.
	 */
	public interface OnDownLoadComplate{
		public void onDownLoadComplate();
	}
}
