package app.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用文件目录：设备列表 config.ini，以及每台设备的封面、截图、录像、下载和报警图片
 */
public class AppPaths {
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "NewPublicApp" + File.separator;
}
