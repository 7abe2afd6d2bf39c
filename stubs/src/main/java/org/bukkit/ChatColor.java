/* Stand-in for the Bukkit server API: only what the plug-in, its shared classes and bStats call. */
package org.bukkit;

public final class ChatColor {
    private static final char COLOR_CHAR = '\u00A7';

    private ChatColor() {
    }

    /** Turns each altColorChar that stands before a color or format code into the color sign. */
    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
