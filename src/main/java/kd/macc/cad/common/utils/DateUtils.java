/*
 * Date helpers for price and product group validity: formatting, the end of an earlier day, and
 * the default validity range of new records (from the start of today to 2999-12-31).
 */
package kd.macc.cad.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 23:59:59 of the day that lies the given number of days before date.
     */
    public static Date getPreSeveralEndDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 默认生效日期：当天零点
     */
    public static Date getDefaultEffectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 默认失效日期：2999-12-31
     */
    public static Date getDeFaultExpDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }
}
