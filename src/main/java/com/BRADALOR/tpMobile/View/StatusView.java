/*
 * Shows a table of five status icons inflated from a layout and lets callers swap each icon's
 * image by index. Index 0 is the network icon, then bluetooth, ops, ecm and download, in that
 * order.
 */
package com.BRADALOR.tpMobile.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.BRADALOR.tpMobile.R;

public class StatusView extends TableLayout {

  private ImageView[] ivs = new ImageView[5];

  public StatusView(Context context) {
    super(context);
    initView();
  }
  
  public StatusView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }
  
  private void initView(){
    Context context = super.getContext();
    LayoutInflater.from(context).inflate(R.layout.status, this);
    ivs[0] = (ImageView)findViewById(R.id.network_status_id); 
    ivs[1] = (ImageView)findViewById(R.id.bluetooth_status_id); 
    ivs[2] = (ImageView)findViewById(R.id.ops_status_id); 
    ivs[3] = (ImageView)findViewById(R.id.ecm_status_id); 
    ivs[4] = (ImageView)findViewById(R.id.download_status_id); 
  }

  /**
   * The indicator must be between 0 and 4. Any other value throws ArrayIndexOutOfBoundsException.
   */
  public void setState(int indicator, int imageResource){
    ivs[indicator].setImageResource(imageResource);
  }
}
