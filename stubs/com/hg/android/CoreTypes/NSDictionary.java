/*
 * Stand-in for the maker's framework library: a name to integer dictionary, read from plist assets.
 */
package com.hg.android.CoreTypes;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NSDictionary {

    private final HashMap<String, Integer> values = new HashMap<String, Integer>();

    public NSDictionary() {
    }

    /**
     * Reads an asset of the form
     * <code>&lt;plist&gt;&lt;dict&gt;&lt;key&gt;NAME&lt;/key&gt;&lt;integer&gt;5&lt;/integer&gt;...&lt;/dict&gt;&lt;/plist&gt;</code>.
     *
     * @throws IllegalStateException if the asset cannot be read or parsed
     */
    public static NSDictionary dictionaryWithAsset(Context context, String assetPath) {
        NSDictionary dictionary = new NSDictionary();
        try (InputStream in = context.getAssets().open(assetPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String key = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("key")) {
                    key = parser.nextText().trim();
                } else if (parser.getName().equals("integer")) {
                    dictionary.setObject(key, Integer.parseInt(parser.nextText().trim()));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalStateException("Unable to read dictionary " + assetPath, e);
        }
        return dictionary;
    }

    /**
     * @return the value stored under key, 0 if there is none
     */
    public int getIntValue(String key) {
        Integer value = values.get(key);
        return value != null ? value : 0;
    }

    public void setObject(String key, int value) {
        values.put(key, value);
    }
}
