package com.elnedor.okulaile.Helpers;

public class FileHelpers {
    public static String GetUploadedFileContentType(String pageUrl) {
        if (pageUrl != null && pageUrl.contains("video"))
            return "video/*";

        return "image/*";
    }
}
