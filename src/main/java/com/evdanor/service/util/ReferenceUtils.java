package com.evdanor.service.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;

public class ReferenceUtils {

    /**
     * <p>Generate a reference number (with a prefix) for use in error reporting to an end user</p>
     *
     * <p>The method makes use of the current date and {@link ThreadLocalRandom} to generate
     * a reference of the format prefix + DDMMYYRAND where:<br><ul>
     *     <li>"prefix" is the given String in the signature</li>
     *     <li>"DDMMYY" represents the current date</li>
     *     <li>"RAND" is an 8 character base 36 string (chars A through Z and 0 through 9)</li></ul></p>
     * <p>See {@link #generateReference()} if you do not need to use a prefix.</p>
     *
     * @param prefix the string prefix
     * @return A prefixed reference in the format "prefix" + DDMMYYRAND.
     */
    public static String generateReference(String prefix) {
        // Plain string concatenation, so a null prefix becomes the text "null".
        return prefix + generateReference();
    }

    /**
     * Characters used for the random part of a reference, which should resemble "DDMMYYXXXXXXXX".
     */
    private static final char[] ERROR_REFERENCE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> SDF
            = ThreadLocal.withInitial(() -> new SimpleDateFormat("ddMMyy"));
    /**
     * This is 36, so nextInt(LEN) gives 0 to 35, which is always a valid index.
     */
    private static final int LEN = ERROR_REFERENCE_CHARS.length;

    /**
     * <p>Generate a reference number for use in error reporting</p>
     *
     * <p>The method makes use of the current date and {@link ThreadLocalRandom} to generate
     * a reference of the format DDMMYYRAND where:<br><ul>
     *     <li>"DDMMYY" represents the current date</li>
     *     <li>"RAND" is an 8 character base 36 string (chars A through Z and 0 through 9)</li></ul></p>
     *
     * <p>See {@link #generateReference(String)} if you need a prefix</p>
     *
     * @return A reference in the format DDMMYYRAND
     */
    public static String generateReference() {
        Random r = ThreadLocalRandom.current();
        StringBuilder sb = new StringBuilder();
        // Calendar.getInstance() uses the JVM default time zone and locale, so the date part
        // follows the server's local date.
        sb.append(SDF.get().format(Calendar.getInstance().getTime()));
        // Six date digits plus these eight characters give a 14-character reference, with 36^8
        // random combinations per day.
        IntStream.range(0, 8).forEach(i -> sb.append(ERROR_REFERENCE_CHARS[r.nextInt(LEN)]));
        return sb.toString();
    }

}
