/*
 * Helpers for content transfer: locating and measuring local storage, reading Wi-Fi and IP
 * details, formatting sizes and durations for display, and reshaping transfer categories. The
 * static helpers need no state. formatDuration uses the Context, and getConnectedSsid uses the
 * field-injected WifiManager and WifiStatusProvider. Failures in the IP and free-space lookups are
 * swallowed and turned into an empty string or zero.
 */
package com.bridato.syncdrive.android.model.p2p.contenttransfer.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;

import com.bridato.syncdrive.android.model.R;
import com.bridato.syncdrive.android.model.util.WifiStatusProvider;
import com.minonia.p2p.containers.AllTransferableCategories;
import com.minonia.p2p.containers.ItemCategory;
import com.minonia.p2p.containers.TransferableCategory;
import com.minonia.storage.factory.FileFactory;
import com.minonia.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.util.InetAddressUtils;

@Singleton
public class MobileContentTransferUtils implements IMobileContentTransferUtils {
    private static final String tag = MobileContentTransferUtils.class.getSimpleName();
    private final Log log;
    private final Context context;
    private final FileFactory fileFactory;

    /**
     * Set by field injection, not by the constructor, so getConnectedSsid must not run before
     * injection completes.
     */
    @Inject
    WifiManager mWifiManager;

    @Inject
    WifiStatusProvider mWifiStatusProvider;

    @Inject
    public MobileContentTransferUtils(Context context, Log log, FileFactory fileFactory) {
        this.context = context;
        this.log = log;
        this.fileFactory = fileFactory;
    }

    /**
     * Tries the external storage root first, then the public Downloads folder. The returned folder
     * may not exist if neither could be created.
     */
    public static File getSyncFolder() {
        
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mobile Content Transfer";
        File tmp = new File(path);
        
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
        
        if (!tmp.exists()) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Mobile Content Transfer";
            tmp = new File(path);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
        }
        
        return tmp;
    }
    
    public static String formatSize(long bytes) {
        if (bytes <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The floor of log base 1024 picks the unit. For 1536 bytes the log is 1.06, so group 1
        // applies and 1536/1024 = 1.5 is formatted as "1.5 KB". For 1023 bytes the group is 0,
        // giving "1,023 B". Separators follow DecimalFormat's default locale.
        int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
    
    /**
     * Uses the given Context's Wi-Fi service rather than the injected WifiManager. Unlike
     * getConnectedSsid, it does not check whether Wi-Fi is connected.
     */
    public static String getWifiSsid(Context mContext) {
        WifiManager myWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = myWifiManager.getConnectionInfo();
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
           return wifiInfo.getSSID();
        } 
        return "";
    }
    
    /**
     * Returns the first non-loopback IPv4 address across all interfaces, in enumeration order.
     * IPv6 addresses are skipped, and no match or any exception gives an empty string.
     */
    public final String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ip = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(ip)) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignored; an empty address is returned.
        }
        return "";
    }
    
    public final long getAvailableBytes(File folder) {
        long bytesAvailable = 0;
        try {
            StatFs statFs = new StatFs(folder.getAbsolutePath());
            // getAvailableBlocks returns an int, but widening it into a long makes the product a
            // long multiplication, so large volumes do not overflow int.
            long numBlocks = statFs.getAvailableBlocks();
            bytesAvailable = numBlocks * statFs.getBlockSize();
        } catch (Exception e) {
            // Ignored; zero is returned.
        }
        return bytesAvailable;
    }

    /**
     * duration is in milliseconds. Hours wrap at 24, so whole days are dropped, and seconds show
     * only when there are no hours and fewer than 5 minutes. For example, 125000 ms is 2 minutes 5
     * seconds and both parts are shown. 3725000 ms is 1 hour 2 minutes 5 seconds and shows only
     * the hour and minute parts. Anything under one second gives an empty string.
     */
    public final String formatDuration(long duration) {
        if (context == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60)) % 24;
        
        if (hours != 0) {
            sb.append(hours);
            sb.append(hours > 1 ? context.getString(R.string.duration_hours) : context.getString(R.string.duration_hour));
        }
        if (minutes > 0) {
            sb.append(minutes);
            sb.append(minutes > 1 ? context.getString(R.string.duration_minutes) : context.getString(R.string.duration_minute));
        }
        if (seconds > 0 && hours == 0 && minutes < 5) {
            sb.append(seconds);
            sb.append(seconds > 1 ? context.getString(R.string.duration_seconds) : context.getString(R.string.duration_second));
        }
        
        return sb.toString();
    }
 
    /**
     * Only these three names count as messaging; mergeMessageCategories relies on this test.
     */
    public static boolean isMessagingCategory(String category) {
        return "sms.sync".equals(category) || "mms.sync".equals(category) || "mms.sync.attachments".equals(category);
    }
    
    /**
     * Folds every messaging category into one "messages.sync" entry, kept at the position of the
     * first one found. sim.contacts is dropped unless includeSimContacts is set. For example,
     * sms.sync with 10 files (4 done) followed by mms.sync with 5 files (1 done) yields one entry
     * with 15 files, 5 done. Empty input gives an empty list.
     */
    public final List<ItemCategory> mergeMessageCategories(List<ItemCategory> categories, boolean includeSimContacts) {
        List<ItemCategory> newCategories = new ArrayList<ItemCategory>();
        ItemCategory messagesCategory = new ItemCategory(null, 0, 0, 0, 0, 0);
        int messagesPosition = -1;
        for (int i = 0; i < categories.size(); i++) {
            ItemCategory category = categories.get(i);
            if (isMessagingCategory(category.getName())) {
                
                int totalFiles =  category.getTotalFiles() + messagesCategory.getTotalFiles();
                int transferredFiles = category.getCompletedFiles() + messagesCategory.getCompletedFiles();
                long totalSize = category.getTotalBytes() + messagesCategory.getTotalBytes();
                long transferredSize = category.getCompletedBytes() + messagesCategory.getCompletedBytes();
                
                // Counts and sizes add to the running totals in messagesCategory, which starts at
                // all zeros. The fourth constructor argument is always passed as 0.
                messagesCategory =  new ItemCategory("messages.sync", totalFiles, 
                        transferredFiles, 0, totalSize, transferredSize);
                // The first messaging category appends the combined entry. Later ones overwrite
                // the entry stored at messagesPosition, its index in newCategories.
                if (messagesPosition == -1) { 
                    newCategories.add(messagesCategory);
                    messagesPosition = newCategories.size() - 1;
                } else {
                    newCategories.set(messagesPosition, messagesCategory);
                }
            } else {
                if (includeSimContacts || !"sim.contacts".equals(category.getName())) {
                    newCategories.add(category);
                }
            }
        }
        
        return newCategories;
    }
    
    public static AllTransferableCategories toTransferableCategories(ItemCategory[] categories) {
        AllTransferableCategories res = new AllTransferableCategories();
        for (ItemCategory category : categories) {
            // The third argument is the remaining size: 1000 total bytes with 400 completed gives
            // 600.
            TransferableCategory transferedCategory = new TransferableCategory(category.getName(), 
                    category.getTotalFiles(), category.getTotalBytes(), 
                    (category.getTotalBytes() - category.getCompletedBytes()));
            transferedCategory.setTransferredFiles(category.getCompletedFiles());
            res.add(transferedCategory);
        }
        return res;
    }
    
    public final String getConnectedSsid() {
        WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
        // Empty unless WifiStatusProvider reports Wi-Fi connected and an SSID is available.
        if (mWifiStatusProvider.isWifiConnected() && connectionInfo != null && connectionInfo.getSSID() != null) {
            return connectionInfo.getSSID();
        }
        return "";
    }
    
    /**
     * Example: "abc" padded at the beginning gives "0000000000000abc".
     */
    public static String padWithZeros(String string, boolean toBeginning){
        // Pads with '0' to 16 characters, at the beginning or at the end. A string already 16 or
        // longer is returned unchanged.
        return toBeginning ? StringUtils.leftPad(string, 16, '0') : StringUtils.rightPad(string, 16, '0');
    }
}
