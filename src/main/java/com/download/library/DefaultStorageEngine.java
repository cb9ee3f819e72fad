/*
 * Saves and reads strings in a private SharedPreferences file whose name comes from
 * Runtime.getInstance().getIdentify for the held context. The nested factory builds a new engine
 * on each call.
 */
package com.download.library;

import android.content.Context;
import android.content.SharedPreferences;

public class DefaultStorageEngine implements StorageEngine {

    public Context mContext;


    public DefaultStorageEngine(Context context){
        this.mContext = context;
    }

    public static class DefaultStorageEngineFactory implements StorageEngine.StorageEngineFactory{

        @Override
        public StorageEngine newStoraEngine(Context context) {
            return new DefaultStorageEngine(context);
        }
    }

    @Override
    public void save(String key, String str) {
        SharedPreferences sharedPreferences = this.mContext
                .getSharedPreferences(Runtime.getInstance().getIdentify(this.mContext),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, str);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later get sees the new value.
        editor.apply();
    }

    @Override
    public String get(String key, String defValue) {
       return this.mContext.getSharedPreferences(Runtime.getInstance().getIdentify(this.mContext),
                Context.MODE_PRIVATE).getString(key, defValue);
    }


}
