/*
 * Plain mutable record of one call-log entry; CallLogAdapter reads its type, date, name and
 * number.
 */
package com.renriro.ness.adapter;

public final  class CallLogInfo {
    
             public String number;
             public int numberType;
             public String name;
             public String date;
             public long personId;
             public int type;
             public String label;
             public String formattedNumber;
 

}
