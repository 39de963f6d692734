package app.config;

import android.os.Environment;

import java.io.File;

/**
 * 应用文件目录：设备列表 config.ini，以及每台设备的封面、截图、录像、下载和报警图片
 */
public class AppConstants {
    public static String rootPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "NewPublicApp" + File.separator;
    /** 搜索到此 UID 的设备不支持添加（原值未随源码保留，此处为占位） */
    public static final String UNSUPPORTED_UID = "<UNSUPPORTED_UID>";
}
