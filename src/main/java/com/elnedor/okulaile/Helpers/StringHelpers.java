package com.elnedor.okulaile.Helpers;

public class StringHelpers {
    public static boolean equalsNullable(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
