/*
 * Builds the list of language choices from the languages array in the system status cached by
 * AmbaConnection. loadSystemLanguages walks that array in order, and for each code
 * createLanguageItem creates an item holding its index, the code and a display title from
 * Languages. The result has one item per entry, in the same order.
 */
package com.pritabex.lima.common;

import android.content.Context;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.util.Logger;

public class LanguageSettings
{

    private static final String logTag = "LanguageSettings";

    /**
     * This resolves to "/tmp/fuse_d/SETTING/lang" on the remote device.
     */
    private static final String languagePath = Definition.REMOTE_ROOT_D + "/SETTING/lang";

    /**
     * @param i the value of this MenuId
     * @param s the code/key of this language item
     */
    protected static LanguageItem createLanguageItem(int i, String s, Context context)
    {
        // The constructor takes (code, value), the reverse of this method's (int, String)
        // parameter order.
        LanguageItem item = new LanguageItem(s, i);
        item.title = Languages.getTitleForCode(item.code, context);
        Logger.d(logTag, "Adding MenuId: " + item);
        return item;
    }

    public static LanguageItem[] loadSystemLanguages(Context context)
    {
        AmbaRemoteStatus.System systemStatus = AmbaConnection.getInstance().getCachedSystemStatus();
        int i = 0;
        // The result is sized from the cached array, so an empty languages array gives an empty
        // result.
        LanguageItem[] items = new LanguageItem[systemStatus.languages.length];
        for (String lang : systemStatus.languages)
        {
            // Each item's value is its position in the array, so {"en","ko"} gives items with
            // values 0 and 1.
            LanguageItem item = createLanguageItem(i, lang, context);
            items[i++] = item;
        }
        return items;
    }

    public static class LanguageItem
    {
        public String code;
        public String title;
        public int value;

        public LanguageItem(String code, int value)
        {
            this.code = code;
            this.value = value;
        }

        @Override
        public String toString()
        {
            return "LanguageItem:" + code + "/" + value + "/" + title;
        }
    }
}
