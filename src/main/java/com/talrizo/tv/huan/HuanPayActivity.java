/*
 * Reads order details from the launching intent into a b object, adds fixed test values unless the
 * boolean extra "huan" is true, and passes that object with this activity to the HuanPayView's a
 * method. While that view is visible, the back key is handed to the page's script by calling
 * onKeyBack() instead of closing the activity.
 */
package com.talrizo.tv.huan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import tv.huan.huanpay4.HuanPayView;
import tv.huan.huanpay4.a.b;

public class HuanPayActivity extends Activity {

  HuanPayView payView;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_huan_pay);
    
    payView = (HuanPayView)findViewById(R.id.webview);

    b mRequest = new b();
    mRequest.a = getIntent().getStringExtra("appSerialNo");
    mRequest.s = getIntent().getStringExtra("appPayKey");
    mRequest.b = getIntent().getStringExtra("productName");
    mRequest.c = getIntent().getStringExtra("productCount");
    mRequest.e = getIntent().getStringExtra("productPrice");
    mRequest.d = getIntent().getStringExtra("productDescribe");
    mRequest.j = getIntent().getStringExtra("noticeUrl");
    mRequest.g = getIntent().getStringExtra("orderType");
    mRequest.t = getIntent().getStringExtra("signType");

    // The extra defaults to false, so an intent that has no "huan" entry gets all four test fields
    // set.
    if(!getIntent().getBooleanExtra("huan", false)){
        mRequest.l = "HUANTEST";
        mRequest.r = "test_client_type";
        mRequest.m = "HUANTEST000000";
        mRequest.n = "HUANTEST000000";
    }

    payView.a(this, mRequest);
  }

  @Override 
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      try{
          // Returning true consumes the key so the activity does not finish; an exception here
          // returns false, reporting the key as unhandled.
          if( keyCode == KeyEvent.KEYCODE_BACK && payView.getVisibility() == View.VISIBLE ) {
              payView.loadUrl("javascript:onKeyBack()");
              return true;
          }
      }
      catch(Exception ex){
          ex.printStackTrace();
          return false;
      }
      return super.onKeyDown(keyCode, event);
  }

}
