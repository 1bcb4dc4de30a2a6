/*
 * ExifInterface subclass that copies camera and GPS metadata from one JPEG to another and restamps
 * a file's date fields. copyExifMetadata opens both files and copies a fixed set of tags from
 * source to destination, writing missing ones as empty strings. It then sets the user comment and
 * saves, turning any failure into false. stampDateTime reads the stored date, moves it forward one
 * second, writes it back with the current time as the digitized date, and saves. Both methods
 * reach files only through the private constructor.
 */
package com.ss.android.bling.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import solid.util.LogUtils;
import solid.util.FileUtils2;

public final class ExifEditor extends ExifInterface {
  private ExifEditor(String path) throws IOException, RuntimeException {
    super(path);
    // The JPEG check by MIME type throws only while LogUtils reports logging enabled; otherwise
    // any file ExifInterface can open is accepted.
    if (!TextUtils.equals(FileUtils2.getMimeType(path), "image/jpeg") && LogUtils.isEnabled()) {
      throw new IllegalArgumentException("file must be jpg");
    }
  }

  /**
   * Returns true only after saveAttributes finishes. Every Throwable is caught and becomes false,
   * including the constructor's IllegalArgumentException and IO errors, and the stack trace is
   * printed only when logging is enabled.
   */
  public static boolean copyExifMetadata(String srcFile, String destFile, String userComment) {
    try {
      ExifEditor srcExif = new ExifEditor(srcFile);
      ExifEditor destExif = new ExifEditor(destFile);
      // Each copied value goes through emptyIfNull, so a tag missing from the source is written as
      // an empty string instead of passing null to setAttribute.
      destExif.setAttribute(TAG_F_NUMBER, emptyIfNull(srcExif.getAttribute(TAG_F_NUMBER)));

      //todo 需要确认一下这个值
      destExif.setAttribute(TAG_DATETIME, "" + System.currentTimeMillis());

      destExif.setAttribute(TAG_EXPOSURE_TIME, emptyIfNull(srcExif.getAttribute(TAG_EXPOSURE_TIME)));
      destExif.setAttribute(TAG_FLASH, emptyIfNull(srcExif.getAttribute(TAG_FLASH)));
      destExif.setAttribute(TAG_FOCAL_LENGTH, emptyIfNull(srcExif.getAttribute(TAG_FOCAL_LENGTH)));
      destExif.setAttribute(TAG_IMAGE_LENGTH, emptyIfNull(srcExif.getAttribute(TAG_IMAGE_LENGTH)));
      destExif.setAttribute(TAG_IMAGE_WIDTH, emptyIfNull(srcExif.getAttribute(TAG_IMAGE_WIDTH)));
      destExif.setAttribute(TAG_ISO_SPEED_RATINGS,
          emptyIfNull(srcExif.getAttribute(TAG_ISO_SPEED_RATINGS)));
      destExif.setAttribute(TAG_MAKE, emptyIfNull(srcExif.getAttribute(TAG_MAKE)));
      destExif.setAttribute(TAG_MODEL, emptyIfNull(srcExif.getAttribute(TAG_MODEL)));
      destExif.setAttribute(TAG_GPS_ALTITUDE, emptyIfNull(srcExif.getAttribute(TAG_GPS_ALTITUDE)));
      destExif.setAttribute(TAG_GPS_ALTITUDE_REF,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_ALTITUDE_REF)));
      destExif.setAttribute(TAG_GPS_DATESTAMP,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_DATESTAMP)));
      destExif.setAttribute(TAG_GPS_LATITUDE, emptyIfNull(srcExif.getAttribute(TAG_GPS_LATITUDE)));
      destExif.setAttribute(TAG_GPS_LATITUDE_REF,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_LATITUDE_REF)));
      destExif.setAttribute(TAG_GPS_LONGITUDE,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_LONGITUDE)));
      destExif.setAttribute(TAG_GPS_LONGITUDE_REF,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_LONGITUDE_REF)));
      destExif.setAttribute(TAG_GPS_PROCESSING_METHOD,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_PROCESSING_METHOD)));
      destExif.setAttribute(TAG_GPS_TIMESTAMP,
          emptyIfNull(srcExif.getAttribute(TAG_GPS_TIMESTAMP)));
      destExif.setAttribute(TAG_WHITE_BALANCE,
          emptyIfNull(srcExif.getAttribute(TAG_WHITE_BALANCE)));

      // userComment is written as given, without the null guard used for the copied tags.
      destExif.setAttribute(TAG_USER_COMMENT, userComment);
      // All staged attributes are written to destFile in this single call; nothing reaches the
      // file before it.
      destExif.saveAttributes();

      return true;
    } catch (Throwable t) {
      if (LogUtils.isEnabled()) {
        t.printStackTrace();
      }
    }

    return false;
  }

  /**
   * Does nothing for a null or empty path. Every other failure is caught and printed, so the
   * caller gets no signal of success or failure.
   */
  public static void stampDateTime(String path) {
    if (!TextUtils.isEmpty(path)) {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd H:m:s");
      try {
        ExifEditor destExif = new ExifEditor(path);
        String orgDateTime = emptyIfNull(destExif.getAttribute(TAG_DATETIME));
        DateFormat inputDateFormat = DateFormat.getDateInstance();
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) inputDateFormat;
        simpleDateFormat.applyPattern("yyyy:MM:dd H:m:s");
        String st;
        try {
          // The parse pattern has unpadded hour, minute and second fields, so a stored time ending
          // 10:15:59 plus 1000 ms formats as 10:16:0.
          Date date = simpleDateFormat.parse(orgDateTime);
          date.setTime(date.getTime() + 1000);
          st = sdf.format(date);
        } catch (ParseException e) {
          e.printStackTrace();
          // If parsing fails, including for an empty or missing stored value, the original string
          // is written back unchanged.
          st = orgDateTime;
        }
        destExif.setAttribute(TAG_DATETIME, st);
        // The digitized date is always the current time, whatever the stored date was.
        destExif.setAttribute(TAG_DATETIME_DIGITIZED, sdf.format(new Date()));
        destExif.saveAttributes();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static String emptyIfNull(String s) {
    return s == null ? "" : s;
  }
}
