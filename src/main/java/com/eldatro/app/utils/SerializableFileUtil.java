/*
 * Saves one Option object to the app-private file "option" with Java serialization and reads it
 * back, using the application instance as the context. Both methods catch and log every exception
 * instead of throwing it, so a failed write is silent and a failed read returns null.
 */
package com.eldatro.app.utils;

import android.app.Activity;

import com.eldatro.app.application.AppApplication;
import com.eldatro.app.bean.Option;
import com.eldatro.app.log.LogClass;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableFileUtil {
	private static final String TAG="SerializableFileUtil";
	private static final String FILENAME="option";
	public static void writerObject(Option option){
		ObjectOutputStream oos=null;
		try {
			//创建文件输出流对象，将对象输入到文件中
			oos=new ObjectOutputStream(AppApplication.getInstance().openFileOutput(FILENAME, Activity.MODE_PRIVATE));
			oos.writeObject(option);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}catch (IOException e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}catch (Exception e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}finally{
			if(oos!=null){
				try {
					oos.flush();
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Option readerObject(){
		Option option=null;
		ObjectInputStream ois=null;
		try {
			//创建文件输入流对象，从文件中读取对象
			ois=new ObjectInputStream(AppApplication.getInstance().openFileInput(FILENAME));
			// The cast throws ClassCastException if the file holds another type; the catch-all
			// below logs it and the method returns null.
			option=(Option) ois.readObject();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}catch (IOException e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}catch (Exception e) {
			e.printStackTrace();
			LogClass.WriteLogToSdCard(TAG, e);
		}finally{
			if(ois!=null){
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when writerObject has never run, when the file cannot be read, or when the class
		// cannot be found.
		return option;
	}
}
