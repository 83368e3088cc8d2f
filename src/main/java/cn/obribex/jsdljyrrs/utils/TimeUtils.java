/*
 * Formats dates with three shared SimpleDateFormat instances, and turns the gap between two dates
 * into a minute count or a "mm:ss" or "HH:mm" string. Every interval method subtracts begin from
 * end in milliseconds, so a later begin gives a negative result, and integer division truncates
 * toward zero, dropping partial minutes or seconds.
 */
package cn.obribex.jsdljyrrs.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 时间工具类。日期为 null 时返回 "" (返回装箱数字的方法返回 null)。
 */
public class TimeUtils {

    /**
     * 完整时间, 也是 GPS 上报报文中的时间格式
     */
    public static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * 流程节点时间
     */
    public static final SimpleDateFormat DEFAULT_SDF3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * 列表中的日期时间
     */
    public static final SimpleDateFormat DEFAULT_SDF5 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private static final long MINUTE = 60 * 1000;

    public static String date2String(Date date) {
        return date2String(date, DEFAULT_SDF);
    }

    public static String date2String(Date date, DateFormat format) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat 不是线程安全的, 共用的格式对象逐个使用
        synchronized (format) {
            return format.format(date);
        }
    }

    public static String milliseconds2String(long milliseconds, DateFormat format) {
        return date2String(new Date(milliseconds), format);
    }

    /**
     * 间隔整分钟数, 如 "25"
     */
    public static String getMinTnterval(Date begin, Date end) {
        if (begin == null || end == null) {
            return "";
        }
        // For example, 25 min 59 s apart gives "25", and 90 s in the other direction gives "-1".
        return String.valueOf((end.getTime() - begin.getTime()) / MINUTE);
    }

    /**
     * 间隔 "分:秒", 分钟不进位为小时, 如 "75:03"
     */
    public static String getMsTnterval(Date begin, Date end) {
        if (begin == null || end == null) {
            return "";
        }
        long diff = end.getTime() - begin.getTime();
        long seconds = Math.abs(diff) / 1000;
        // The sign is applied to the absolute value so a negative gap reads "-01:30" rather than
        // "-1:-30"; for example, 4503 s gives "75:03".
        return (diff < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 间隔 "时:分", 如 "01:05"
     */
    public static String getTimeTnterval(Date begin, Date end) {
        if (begin == null || end == null) {
            return "";
        }
        long diff = end.getTime() - begin.getTime();
        long minutes = Math.abs(diff) / MINUTE;
        // For example, 65 min 40 s gives 65 minutes, shown as "01:05". Hours do not wrap at 24, so
        // a 25-hour gap reads "25:00".
        return (diff < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * 实际比预计晚的分钟数, 保留一位小数; 提前为负
     */
    public static Double getmin(Date estimated, Date actual) {
        if (estimated == null || actual == null) {
            return null;
        }
        double minutes = (actual.getTime() - estimated.getTime()) / (double) MINUTE;
        // new BigDecimal(double) uses the exact binary value before rounding to one decimal place
        // with HALF_UP; for example, 150 s late gives 2.5 and 90 s early gives -1.5.
        return new BigDecimal(minutes).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 间隔整分钟数, 用于 "n mins" 显示
     */
    public static String getmins(Date begin, Date end) {
        return getMinTnterval(begin, end);
    }
}
