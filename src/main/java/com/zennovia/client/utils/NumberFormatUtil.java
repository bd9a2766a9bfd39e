/*
 * Shortens counts for display, choosing the form by how many characters the number prints as.
 */
package com.zennovia.client.utils;

import java.text.DecimalFormat;

public class NumberFormatUtil {

  private static DecimalFormat decimalFormat = new DecimalFormat("0.0");

  /**
   * 格式化计数数字
   * */
  public static String formatCount(long number){
    String ret = "";
    // Length counts characters: 1234 (4) gives "1.2k", and 12345678 (8) gives "12m" by integer
    // division. Three or fewer, or twelve or more, characters print the number unchanged.
    switch ((number+"").length()){
      case 4:
      case 5:
      case 6:
        ret = decimalFormat.format(number/1000f)+"k";
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        ret = number/1000000+"m";
        break;
      default:
        ret = number+"";
        break;
    }
    return ret ;
  }
}
