/*
 * Shared US-locale formatter that gives the weekday, day, month, year and 24-hour time.
 */
package app.browser2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DateFormats {
  public static final SimpleDateFormat DATE_FORMAT =
      new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.US);
}
