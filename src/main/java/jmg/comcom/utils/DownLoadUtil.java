/*
 * Downloads a file over HTTP into the app's files directory under a fixed name, reports progress
 * to a Handler while writing, and returns the file, or null on failure.
 */
package jmg.comcom.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jmg.comcom.MyApplication;

/**
 * 下载安装包
 */
public class DownLoadUtil {

    private static final String APK_NAME = "update.apk";

    /**
     * 把url的内容下载到应用的文件目录（FileProvider的files-path之下），每写入一段就向handler发送
     * what为6、arg1为已下载字节数的消息。返回下载的文件，失败返回null。在子线程调用。
     */
    public static File getAPKFileFromServer(String url, Handler handler) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds to connect and 30 seconds for each read; a timeout surfaces as an
            // IOException and yields null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns null before the output file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Fixed name, so each download overwrites the previous update.apk.
            File file = new File(MyApplication.getApplication().getFilesDir(), APK_NAME);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // One message per read, however many bytes that read returned: reads of 8192, 8192
                // and 3616 bytes send arg1 values of 8192, 16384 and 20000, the last being the
                // full size.
                Message msg = handler.obtainMessage(6);
                msg.arg1 = total;
                handler.sendMessage(msg);
            }
            fos.close();
            is.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects on every exit: success, a non-200 status or an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
