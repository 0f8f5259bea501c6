/*
 * Caches one call-log row's child views; CallLogAdapter stores it as the row's tag.
 */
package com.renriro.ness.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CallHolder {
    
         TextView labe1;

         ImageView icon;

         TextView line1;

         TextView number;

         TextView date;
    
  }
