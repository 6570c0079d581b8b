package com.zalvarex.common.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileDownloader {

    /**
     * Reads the whole response into memory before opening the file, so a failure while reading
     * creates no file. The parent directory is created only when createDir is true.
     */
    public static void downloadFile(String fileUrl, File file, boolean createDir) throws IOException {
        File targetDirectory = file.getParentFile();

        if(!targetDirectory.exists() && createDir) {
            targetDirectory.mkdirs();
        }

        URL url = new URL(fileUrl);
        URLConnection ucon = url.openConnection();
        InputStream is = ucon.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is, 8192);
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current;
        while ((current = bis.read()) != -1) {
            baf.append((byte) current);
        }
        //This is our file
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(baf.toByteArray());
        bis.close();
        fos.close();
        is.close();
    }

}
