/*
 * Prunes a directory of daily .log files after passing a JSON string built from one file name to
 * b_3. The constructor fixes the directory and b_3. a() starts a new Thread with a c built on this
 * instance, and b() does the pruning directly; b() is synchronized, so two passes on one instance
 * never overlap. b_3.a returns a boolean, and that result decides whether the chosen file is
 * deleted along with the older ones.
 */
package com.alipay.security.mobile.module.d;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public final class b {
    public File a = null;
    public com.alipay.security.mobile.module.http.v2.a b_3 = null;

    public b(String path, com.alipay.security.mobile.module.http.v2.a reporter) {
        this.a = new File(path);
        this.b_3 = reporter;
    }

    /**
     * If building the JSON throws, this returns an empty string, and that empty string is what
     * gets passed to b_3.a.
     */
    public static String a(String error) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("type", "id");
            jSONObject.put("error", error);
            return jSONObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Static entry point that runs the synchronous b() pass on the given instance.
     */
    public static void a(b cleaner) throws JSONException {
        cleaner.b();
    }

    public final void a() {
        new Thread(new c(this)).start();
    }

    // Reports the newest log that is not today's, then deletes it and all older logs;
    // if the report fails, that log is kept.
    public final synchronized void b() throws JSONException {
        String target;
        if (this.a != null) {
            if (this.a.exists()) {
                if (this.a.isDirectory()) {
                    if (this.a.list().length != 0) {
                        ArrayList arrayList = new ArrayList();
                        for (String fileName : this.a.list()) {
                            arrayList.add(fileName);
                        }
                        // Names are sorted as plain strings, so yyyyMMdd.log names go oldest first
                        // and the last entry is the newest.
                        Collections.sort(arrayList);
                        String newest = (String) arrayList.get(arrayList.size() - 1);
                        int size = arrayList.size();
                        if (newest.equals(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log")) {
                            // A directory that holds only today's file is left untouched.
                            if (arrayList.size() < 2) {
                                return;
                            }
                            target = (String) arrayList.get(arrayList.size() - 2);
                            size--;
                        } else {
                            target = newest;
                        }
                        String errorJson = a(com.alipay.security.mobile.module.a.b.a(this.a.getAbsolutePath(), target));
                        if (!this.b_3.a(errorJson)) {
                            size--;
                        }
                        // Worked example: with A.log, B.log and today's C.log, size drops from 3
                        // to 2 and target is B.log. If b_3.a returns false, size drops to 1 and
                        // only A.log is deleted.
                        for (int i = 0; i < size; i++) {
                            String name = (String) arrayList.get(i);
                            new File(this.a, name).delete();
                        }
                    }
                }
            }
        }
    }
}
