// Stand-in for the Bukkit API, written for JobBoard: only the members the plug-in calls.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    /** The given char before a colour or format code becomes § and the code in lower case. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(m -> "\u00a7" + m.group(1).toLowerCase());
    }
}
