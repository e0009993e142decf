/*
 * Keeps at most one row per user id, recording when a request was last sent to that user, so
 * requests can be limited to one per Configs.MAX_WAIT. userSent records a send, canSendRequest
 * checks the age and clears expired rows, and getLeftTime gives the seconds remaining. Each method
 * opens and closes the database itself.
 */
package com.eltara.golemon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
    // SQL statement of the database version 1 creation
    private static final String SQL_CREATE_V1= 
            " create table sent_users(" +
            " sent_uid long" +
            " , sent_time long" +
            " ) ";
 
    /**
     * onUpgrade is empty, so raising the version keeps the existing table unchanged.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}

	@Override
    public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(SQL_CREATE_V1);
		
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    public boolean canSendRequest(long sent_uid){
    	
    	long nowTime = System.currentTimeMillis();
    	// A row counts only while it is younger than MAX_WAIT. A send 10 minutes ago gives an age
    	// of 600,000 < 3,600,000, so the row is found and the method returns false.
    	String countQuery = "SELECT * FROM sent_users WHERE sent_uid = "+sent_uid+" AND "+nowTime+"-sent_time<"+Configs.MAX_WAIT;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery(countQuery, null);
        boolean result = false;
        if(cursor.getCount() == 0)
        	result = true;
        // When sending is allowed, any expired row for this user is deleted.
        if(result){
        	countQuery = " DELETE FROM sent_users WHERE sent_uid = " + sent_uid;
        	db.execSQL(countQuery);
        }
        cursor.close();
        db.close();
    	return result;
    }
    
    /**
     * Assumes a row exists for sent_uid; with no row, reading from the empty cursor throws. For a
     * send 600,000 ms ago it returns 3600 − 600 = 3000 seconds. The result goes negative once the
     * wait has passed.
     */
    public int getLeftTime(long sent_uid){
    	
    	String countQuery = "SELECT sent_time FROM sent_users WHERE sent_uid = "+sent_uid;
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery(countQuery, null);
    	cursor.moveToFirst();
    	long sentTime = Long.parseLong(cursor.getString(0));
    	cursor.close();
    	
    	long leftTime = (System.currentTimeMillis() - sentTime);
    	db.close();

    	return (int)(Configs.MAX_WAIT/1000 - leftTime/1000);
    }
    
    public void userSent(long sent_uid){
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	// Deleting before inserting keeps exactly one row per user.
    	String countQuery = " DELETE FROM sent_users WHERE sent_uid = " + sent_uid;
    	db.execSQL(countQuery);
    	String sql = " insert into sent_users(sent_uid,sent_time) values ("+sent_uid+","+System.currentTimeMillis()+") ";
    	db.execSQL(sql);
    	db.close();
    }

    
}
