/*
 * Background thread that downloads the image at a URL into the public Pictures directory and
 * reports progress to a Handler. Each status goes out as a what-0 message whose data bundle holds
 * the text under the key "msg": one before connecting, then either a success or a failure message.
 * After the copy the media scanner is given the new file's path. Started with start(), the network
 * work runs off the calling thread.
 */
package ad.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import app.mraid.AdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureSaver extends Thread
{
    public final Handler handler;
    public final String url;
    public final Context context;
    
    public PictureSaver(final Handler handler, final String url, final Context context) {
        this.handler = handler;
        this.url = url;
        this.context = context;
    }
    
    @SuppressLint({ "SimpleDateFormat" })
    @Override
    public void run() {
        // A 12-hour clock plus milliseconds and an AM/PM marker keeps names from downloads started
        // at different moments apart.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss-SSSaa");
        InputStream openStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            final Message obtainMessage = this.handler.obtainMessage(0);
            obtainMessage.getData().putString("msg", "The picture is downloading...");
            this.handler.sendMessage(obtainMessage);
            final URL url = new URL(this.url);
            final URLConnection openConnection = url.openConnection();
            openConnection.setDoInput(true);
            // Connect and read each give up after 5 seconds; a timeout lands in the catch block
            // and sends the failure message.
            openConnection.setConnectTimeout(5000);
            openConnection.setReadTimeout(5000);
            openConnection.connect();
            openStream = openConnection.getInputStream();
            // Uses the last four characters of the URL as extension when they start with a dot.
            final String suffix = this.url.substring(this.url.length() - 4);
            String extension;
            if (suffix.charAt(0) != '.') {
                extension = ".jpg";
            }
            else {
                extension = suffix;
            }
            final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory("Pictures");
            // The result of mkdirs is not checked; if the directory cannot be made, the
            // FileOutputStream below throws and the failure path runs.
            externalStoragePublicDirectory.mkdirs();
            final File file = new File(externalStoragePublicDirectory, "IMG-" + simpleDateFormat.format(new Date()) + extension);
            fileOutputStream = new FileOutputStream(file);
            final byte[] array = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream, writing only the bytes
            // actually read.
            while (true) {
                final int read = openStream.read(array);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(array, 0, read);
            }
            fileOutputStream.flush();
            MediaScannerConnection.scanFile(this.context, new String[] { file.toString() }, null, null);
            final Message obtainMessage2 = this.handler.obtainMessage(0);
            obtainMessage2.getData().putString("msg", "The picture is downloaded to your album successfully.");
            this.handler.sendMessage(obtainMessage2);
        }
        catch (Exception ex) {
            AdLog.error("ADFMraidController->addToPhotoAlbum:" + ex.toString());
            final Message failureMessage = this.handler.obtainMessage(0);
            failureMessage.getData().putString("msg", "Failed to download the picture");
            this.handler.sendMessage(failureMessage);
        }
        finally {
            // Each stream is closed in its own try, so a failing close of one does not skip the
            // other.
            if (openStream != null) {
                try {
                    openStream.close();
                }
                catch (IOException ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }
}
