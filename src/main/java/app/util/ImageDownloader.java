/*
 * Downloads an image from a URL on a new thread, decodes it into a Bitmap and writes it as a JPEG
 * file. start stores the URL, directory and file name in fields that the task reads when it runs,
 * and the decoded bitmap also stays in a field.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * picture download
 */
public class ImageDownloader {

    public Bitmap bitmap;
    public String url;
    public String saveDir;
    public String fileName;

    public Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // With an empty URL nothing is fetched, and whatever bitmap the field already
                // holds is saved. A null bitmap makes compress throw, which the catch below
                // prints.
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(url)){
                    URL pictureUrl = new URL(url);
                    InputStream in = pictureUrl.openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                }
                saveBitmap(bitmap, saveDir, fileName);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void start(String url, String saveDir, String fileName) {
        this.saveDir = saveDir;
        this.url = url;
        this.fileName = fileName;
        Thread downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Creates the directory, and also the file's parent when fileName holds a subpath, then writes
     * the image at JPEG quality 90 and replaces any existing file.
     */
    public void saveBitmap(Bitmap bm, String dir, String fileName) throws IOException {
        File filePath = new File(dir);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        File imageFile = new File(dir, fileName);
        if (!imageFile.getParentFile().exists()) {
            imageFile.getParentFile().mkdirs();
        }
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imageFile.getPath()));
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        bos.flush();
        bos.close();
    }
}
