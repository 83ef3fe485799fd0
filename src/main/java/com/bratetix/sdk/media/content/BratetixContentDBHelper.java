/*
 * Keeps one JSON blob per media content key in a single-table SQLite database, through one shared
 * helper instance. insert stores a trimmed copy of a server response, and set later writes a
 * content object's download and playback state back into that stored JSON. get and list turn
 * stored JSON into content objects through Utils.getMediaInfoByJson. A row must be inserted before
 * set can update it, because set returns without writing when no row exists.
 */
package com.bratetix.sdk.media.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bratetix.sdk.media.util.Log;
import com.bratetix.sdk.media.util.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class BratetixContentDBHelper extends SQLiteOpenHelper {
    private final String TAG = BratetixContentDBHelper.class.getSimpleName();

    private final String TABLE_NAME = "contents";       // 테이블 명
    private static final String DB_NAME = "ext_manage.db";
    private static final int DB_VERSION = 1;

    /**
     * The first call creates the instance with its Context. Later calls return that instance and
     * ignore their argument.
     */
    private static BratetixContentDBHelper mInstance = null;

    private BratetixContentDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static BratetixContentDBHelper getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new BratetixContentDBHelper(context);
        }

        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // mck is the primary key, so a second insert with the same key is rejected.
        // SQLiteDatabase.insert reports that by returning -1 rather than throwing, and insert does
        // not check the result.
        String sql = "Create Table " + TABLE_NAME + " (mck text primary key, info_json text)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

    // 컨텐츠 추가
    public void insert(String mck, JSONObject jsonObject) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        // 필요없는 jSon정보 삭제
        JSONObject jsonWriteObject = null;
        try {
            // The parse of the caller's JSON text makes a separate copy, so the removals below
            // never change the caller's object.
            jsonWriteObject = new JSONObject(jsonObject.toString());

            // If any object along one of these paths is missing, a JSONException skips the
            // remaining removals, and the partly trimmed copy is still stored.
            jsonWriteObject.getJSONObject("result").remove("version");
            jsonWriteObject.getJSONObject("result").getJSONObject("common").getJSONObject("apis").remove("capture");
            jsonWriteObject.getJSONObject("result").getJSONObject("common").remove("mobile");
            jsonWriteObject.getJSONObject("result").remove("html5player");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // null일 때를 예외처리
        if (jsonWriteObject == null)
            jsonWriteObject = new JSONObject();

        // An empty object is stored only when the copy itself could not be parsed.
        values.put("mck", mck);
        values.put("info_json", jsonWriteObject.toString());

        db.insert(TABLE_NAME, null, values);
    }

    // 컨텐츠 삭제
    public void delete(String mck) {
        SQLiteDatabase db = getWritableDatabase();
        // A key with no row deletes nothing.
        db.delete(TABLE_NAME, "mck=?", new String[]{mck});
    }

    public void set(BratetixContent bratetixContent) {
        try {
            String jsonString = getJsonString(bratetixContent.getMediaContentKey());
            // With no stored row there is nothing to update.
            if (jsonString == null) {
                return;
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the first element of "items" is updated. A missing "result", "items", "attr" or
            // "file" throws, and nothing is written.
            JSONObject jsonItems = jsonObject.getJSONObject("result").getJSONArray("items").getJSONObject(0);

            JSONObject jsonAttr = jsonItems.getJSONObject("attr");
            jsonItems.getJSONObject("file").put("local_media_url", bratetixContent.getLocalMediaUrl());

            // These values replace the stored ones. The play_at value written below is the
            // playtime divided by 1000.
            jsonAttr.put("download_percent", bratetixContent.getDownloadPercent());
            jsonAttr.put("receive_size", bratetixContent.getReceivingSize());
            jsonAttr.put("file_size", bratetixContent.getFileSize());
            jsonAttr.put("is_completed", bratetixContent.isCompleted());

            // 이어보기 관련 항목
            jsonAttr.put("play_at", bratetixContent.getPlaytime() / 1000);

            // "만료검사"관련 항목 추가
            if(!jsonAttr.has("expiration_info")){
                // Rows stored without "expiration_info" get an empty object, so that the expired
                // flag has somewhere to go.
                jsonAttr.put("expiration_info", new JSONObject());
            }

            jsonAttr.getJSONObject("expiration_info").put("expired", bratetixContent.isContentExpirated());

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("info_json", jsonObject.toString());

            // The whole info_json text of the row is replaced with the edited document.
            db.update(TABLE_NAME, values, "mck=?", new String[]{bratetixContent.getMediaContentKey()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When no row exists for mck, bratetixContent is left as it was.
     */
    public void get(String mck, BratetixContent bratetixContent) {
        String jsonString = getJsonString(mck);

        if (jsonString != null) {
            Utils.getMediaInfoByJson(jsonString, bratetixContent);
        }
    }

    public String getJsonString(String mck) {
        String jsonString = null;

        SQLiteDatabase db = getReadableDatabase();

        // Splitting on a comma gives a one-element column array, {"info_json"}.
        String[] columns = "info_json".split(",");
        String whereStr = "mck=?";
        String[] whereParams = new String[]{mck};
        Cursor cursor = db.query(TABLE_NAME, columns, whereStr, whereParams, null, null, null);

        // Because mck is the primary key, the query returns at most one row, and moveToNext
        // positions the cursor on it.
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            jsonString = cursor.getString(0);
        }

        cursor.close();

        return jsonString;
    }

    // 가지고 있는 컨텐츠들의 정보 얻기
    public Vector<BratetixContent> list() {
        // Builds a new content object for every stored row, in query order. An empty table gives
        // an empty Vector.
        SQLiteDatabase db = getReadableDatabase();

        String[] columns = "info_json".split(",");
        Cursor cursor = db.query(TABLE_NAME, columns, null, null, null, null, null);

        Vector<BratetixContent> list = new Vector<BratetixContent>();
        int recordCount = cursor.getCount();
        for (int i = 0; i < recordCount; i++) {
            cursor.moveToNext();
            BratetixContent bratetixContent = new BratetixContent();

            String jsonString = cursor.getString(0);

            // The full stored JSON of every row goes to the debug log.
            Log.d(TAG, "list >>> " + jsonString);

            Utils.getMediaInfoByJson(jsonString, bratetixContent);

            list.add(bratetixContent);
        }

        cursor.close();
        return list;
    }
}
