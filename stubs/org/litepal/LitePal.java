// Stand-in for LitePal (org.litepal): reads assets/litepal.xml and opens its SQLite database, one table per mapped class.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.DataSupport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class LitePal {
    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context appContext) {
        // LitePal's initialize only stores the context. This stub also closes any open database,
        // so the next getDatabase reads litepal.xml again.
        if (helper != null) helper.close();
        context = appContext;
        helper = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            final List<Class<?>> classes = new ArrayList<>();
            String name;
            int version;
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(context.getAssets().open("litepal.xml"));
                name = value(doc, "dbname");
                version = Integer.parseInt(value(doc, "version"));
                NodeList maps = doc.getElementsByTagName("mapping");
                for (int i = 0; i < maps.getLength(); i++) {
                    classes.add(Class.forName(((Element) maps.item(i)).getAttribute("class")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            helper = new SQLiteOpenHelper(context, name.endsWith(".db") ? name : name + ".db", null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    DataSupport.syncTables(db, classes);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    DataSupport.syncTables(db, classes);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    private static String value(Document doc, String tag) {
        return ((Element) doc.getElementsByTagName(tag).item(0)).getAttribute("value").trim();
    }
}
