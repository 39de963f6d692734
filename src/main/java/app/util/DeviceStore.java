/*
 * Keeps the saved devices in one file, config.ini under AppConstants.rootPath, as a
 * Java-serialized list of DeviceInfomationBean. Every lookup and change rereads the whole file
 * through loadDevices, and every change writes the whole list back through saveDevices, so no list
 * is kept in memory between calls. Reading accepts only classes from java.lang, java.util and the
 * bean's own package, and returns devices newest first by saveTime. I/O and class errors are
 * printed and swallowed, and a failed read gives an empty list.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import com.talleto.newpublicapp.been.DeviceInfomationBean;

import app.config.AppConstants;
import app.db.DeviceRuleDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeviceStore {

    public static final String logTag = "f";

    /**
     * Creates the directory and an empty file when they are missing, so a first run returns an
     * empty list instead of failing.
     */
    public static List<DeviceInfomationBean> loadDevices() {
        List<DeviceInfomationBean> devices = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            Log.e(logTag, "路径:" + AppConstants.rootPath);
            File  configFile = new File(AppConstants.rootPath + "config.ini");
            if (!configFile.getParentFile().exists()) {
                boolean status = configFile.getParentFile().mkdirs(); //能创建多级目录
                Log.e(logTag, "创建目录：" + (status ? "成功" : "失败"));
            }
            if(!configFile.exists()){
                Log.e(logTag, "创建配置文件");
                configFile.createNewFile();
            }
            // A zero-length file, such as one just created, is skipped, since ObjectInputStream
            // would fail on it for lack of a stream header.
            if (configFile.length() > 0) {
                fis = new FileInputStream(configFile.toString());
                ois = new ObjectInputStream(fis) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // Each class named in the stream is checked before it is loaded. Any other
                        // class aborts the read with InvalidClassException, which is caught below
                        // as an IOException and gives an empty list.
                        if (!isStoredClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in device list");
                        }
                        return super.resolveClass(desc);
                    }
                };
                devices = (ArrayList<DeviceInfomationBean>) ois.readObject();
                // 排序
                Collections.sort(devices, new Comparator<DeviceInfomationBean>() {
                    @Override
                    public int compare(DeviceInfomationBean o1, DeviceInfomationBean o2) {
                        // Sorts by saveTime in descending order, so a device saved at 200 comes
                        // before one saved at 100. Equal times keep their relative order, since
                        // Collections.sort is stable.
                        return o1.getSaveTime() < o2.getSaveTime() ? 1
                                : o1.getSaveTime() == o2.getSaveTime() ? 0 : -1;
                    }
                });
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Covers the empty file and every caught failure, so callers never receive null.
        if (devices == null) {
            devices = new ArrayList<>();
        }

        return devices;
    }

    /**
     * Takes a class name as written in the serialized stream and reduces an array name to its
     * element class. For example, "[Ljava.util.ArrayList;" has one '[' and becomes
     * "java.util.ArrayList". A primitive array such as "[I" or "[[J", whose length is the bracket
     * count plus one, is accepted at once, and any other array form is refused. The element name
     * must then start with java.lang., java.util. or the bean's package prefix, which keeps its
     * trailing dot.
     */
    private static boolean isStoredClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
        }
        if (dims > 0) {
            if (name.length() == dims + 1) {
                return true;
            }
            if (name.charAt(dims) != 'L' || !name.endsWith(";")) {
                return false;
            }
            name = name.substring(dims + 1, name.length() - 1);
        }
        String beanName = DeviceInfomationBean.class.getName();
        String beanPackage = beanName.substring(0, beanName.lastIndexOf('.') + 1);
        return name.startsWith("java.lang.") || name.startsWith("java.util.") || name.startsWith(beanPackage);
    }

    //Store device information
    public static void saveDevices(List<DeviceInfomationBean> devices) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File  configFile  = new File(AppConstants.rootPath +"config.ini");
            if (!configFile.getParentFile().exists()) {
                configFile.getParentFile().mkdirs(); //能创建多级目录
            }
            Log.i(logTag, "WriteFileList: " + configFile.toString());
            if(!configFile.exists()) {
                Log.e(logTag, "创建配置文件");
                configFile.createNewFile();
            }
            fos = new FileOutputStream(configFile.toString());
            oos = new ObjectOutputStream(fos);
            oos.writeObject(devices);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 添加一个设备
    public static int addDevice(Context context, DeviceInfomationBean devBean){

        DeviceRuleDb ruleDb=new DeviceRuleDb(context);

        try {
            boolean unsupported=   ruleDb.isTimeZoneUnsupported(devBean.getPid(), devBean.getTimeZone());

            if(unsupported){

                return  -101;

            }else{

                List<DeviceInfomationBean> devices = loadDevices();

                // An entry with the same deviceNo is replaced. The old entry is removed from the
                // file, and the list is then read again because the local copy still holds it,
                // before the new bean is appended and saved.
                for(DeviceInfomationBean d : devices){

                    if(d.getDeviceNo().equals(devBean.getDeviceNo())) {
                        removeDevice(devBean.getDeviceNo());
                        break;
                    }
                }

                devices = loadDevices();

                devices.add(devBean);

                saveDevices(devices);

                return 200;//添加成功
            }

        }catch (Exception e){

            return  -100;
        }

    }

    /**
     * Removes only the first entry with a matching deviceNo, and rewrites the file even when
     * nothing matched.
     */
    public static void removeDevice(String deviceNo) {

        List<DeviceInfomationBean> devices = loadDevices();
        Iterator<DeviceInfomationBean> iterator = devices.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getDeviceNo().equals(deviceNo)) {
                iterator.remove();
                break;
            }
        }
        saveDevices(devices);
    }

    public static boolean hasDevice(String deviceNo) {
        return findDevice(deviceNo) != null;
    }

    //Find device by deviceNo
    public static DeviceInfomationBean findDevice(String deviceNo) {
        DeviceInfomationBean found = null;
        List<DeviceInfomationBean> devices = loadDevices();
        for(DeviceInfomationBean device : devices){
            if(device.getDeviceNo().equals(deviceNo)){
                found = device;
                break;
            }
        }

        return found;
    }

    //Refresh equipment
    public static boolean updateDevice(DeviceInfomationBean device) {
        try{
            List<DeviceInfomationBean> deviceInformations =  loadDevices();
            for(DeviceInfomationBean deviceInfomation : deviceInformations){
                if(deviceInfomation.getDeviceNo().equals(device.getDeviceNo())){
                    deviceInfomation.setName(device.getName());
                    deviceInfomation.setPassword(device.getPassword());
                    break;
                }
            }
            saveDevices(deviceInformations);
        }catch (Exception e){
            Log.d("设备保存异常------->",e.toString());
            return false;
        }
        return true;
    }
}
