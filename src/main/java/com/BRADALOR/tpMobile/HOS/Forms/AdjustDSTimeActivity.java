/*
 * Lets the user move a duty-status time one minute at a time within a window around the moment the
 * screen opened, then returns the choice to the caller. onCreate reads the extras and sets the
 * window from now minus MAX_BACK minutes to now plus MAX_FORTH minutes. It also wires the plus and
 * minus controls: pressing one steps once, and holding it repeats the step every DELAY_JUST_TIME
 * ms through Handler-posted runnables until release or a limit. OK and Cancel both end in
 * outAdjustDSTime, which packs the time together with the form id, the new duty status and an
 * accepted flag.
 */
package com.BRADALOR.tpMobile.HOS.Forms;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

public class AdjustDSTimeActivity extends BaseTPMobileActivity
{
  // Bundle keys
  public  static final String BUNDLE_HOS_ADJUST_TITLE       = "BUNDLE_HOS_ADJUST_TITLE";
  public  static final String BUNDLE_HOS_ADJUST_DSTIME      = "BUNDLE_HOS_ADJUST_DSTIME";
  public  static final String BUNDLE_HOS_ADJUST_FORMID      = "BUNDLE_HOS_ADJUST_FORMID";
  public  static final String BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS = "BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS";
  public  static final String BUNDLE_HOS_ADJUST_MAX_BACK    = "BUNDLE_HOS_ADJUST_MAX_BACK";
  public  static final String BUNDLE_HOS_ADJUST_MAX_FORTH   = "BUNDLE_HOS_ADJUST_MAX_FORTH";

  public  static final String BUNDLE_HOS_ADJUST_ACCEPTED    = "BUNDLE_HOS_ADJUST_ACCEPTED";

  public  static final int RESULT_HOS_ADJUST_DSTIME         = 2008004;

  /**
   * Repeat interval in milliseconds for press-and-hold stepping.
   */
  private static final int    DELAY_JUST_TIME                = 300;
  private Handler handler     = new Handler();
  /**
   * At most one of adding and lowing is true; each repeating runnable checks its own flag before
   * it steps and reposts.
   */
  private boolean adding = false;
  private boolean lowing = false;

  // Control Refs
  private TextView  m_timeTxt;
  private TextView  m_addTxt;
  private TextView  m_lowTxt;

  /**
   * The chosen time; m_minTimestamp and m_maxTimestamp bound it inclusively and keep the seconds
   * of the start time.
   */
  private DTDateTime      m_timestamp;
  private DTDateTime      m_minTimestamp;
  private DTDateTime      m_maxTimestamp;
  private String          adjustTitle;
  private int             m_fromId;
  private int             m_newDutyStatus;

  @Override
  protected void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logout_adjust_time);

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    m_fromId = bundle.getInt(BUNDLE_HOS_ADJUST_FORMID);
    m_newDutyStatus = bundle.getInt(BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS);
    adjustTitle = bundle.getString(BUNDLE_HOS_ADJUST_TITLE);
    int maxBack  = bundle.getInt(BUNDLE_HOS_ADJUST_MAX_BACK);
    int maxForth = bundle.getInt(BUNDLE_HOS_ADJUST_MAX_FORTH);

    m_timestamp    = DTDateTime.now();
    DTDateTime baseTimestamp = new DTDateTime(m_timestamp);
    // A zero or negative limit collapses that side of the window to the start time, and the
    // matching control stays disabled below.
    if(maxBack > 0)
    {
      m_minTimestamp = baseTimestamp.getDateOffsetByMinutes(-maxBack);
    }
    else
    {
      m_minTimestamp = new DTDateTime(m_timestamp);
    }
    if(maxForth > 0)
    {
      m_maxTimestamp = baseTimestamp.getDateOffsetByMinutes(maxForth);
    }
    else
    {
      m_maxTimestamp = new DTDateTime(m_timestamp);
    }

    TextView titleTxt      = (TextView)findViewById(R.id.logout_adjust_title);
    titleTxt.setText(adjustTitle);
    m_timeTxt  = (TextView)findViewById(R.id.logout_adjust_time);
    m_addTxt   = (TextView)findViewById(R.id.logout_adjust_add);
    m_lowTxt   = (TextView)findViewById(R.id.logout_adjust_low);
    Button okBtn     = (Button)findViewById(R.id.btn_ok);
    Button cancelBtn = (Button)findViewById(R.id.btn_cancel);

    m_addTxt.setEnabled(false);
    m_addTxt.setBackgroundResource(R.drawable.adjust_plus_disable);
    m_lowTxt.setEnabled(false);
    m_lowTxt.setBackgroundResource(R.drawable.adjust_minus_disable);
    if(maxForth > 0)
    {
      m_addTxt.setEnabled(true);
      m_addTxt.setBackgroundResource(R.drawable.adjust_plus);
    }
    if(maxBack > 0)
    {
      m_lowTxt.setEnabled(true);
      m_lowTxt.setBackgroundResource(R.drawable.adjust_minus);
    }
    // Only the display is converted with toLocal; m_timestamp itself is kept unconverted.
    this.m_timeTxt.setText(TPMGlobals.toLocal(m_timestamp).toUniversalString());

    m_addTxt.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        addJustTimeText();
      }
    });

    m_addTxt.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent e)
      {
        boolean touched = false;

        // ACTION_DOWN takes one step at once and starts the repetition; release or cancel stops
        // it. Returning true consumes both events.
        switch(e.getAction())
        {
        case MotionEvent.ACTION_DOWN:
          addJustTime();
          touched = true;
          break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          clearJustTime();
          touched = true;
          break;
        }
        return touched;
      }
    });

    m_lowTxt.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent e)
      {
        boolean touched = false;

        switch(e.getAction())
        {
        case MotionEvent.ACTION_DOWN:
          lowJustTime();
          touched = true;
          break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          clearJustTime();
          touched = true;
          break;
        }
        return touched;
      }
    });

    m_lowTxt.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        lowJustTimeText();
      }
    });

    okBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
      outAdjustDSTime(true);
      }
    });

    cancelBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
      outAdjustDSTime(false);
      }
    });

    View overlay = findViewById(R.id.gradient_overlay);
    // Dithering applies only to the overlay's background drawable, and only when the layout
    // contains that view.
    if (overlay != null)
      overlay.getBackground().setDither(true);
  }

  /**
   * Reposts itself every DELAY_JUST_TIME ms while adding stays true; a run already posted before
   * clearJustTime still fires once but does nothing.
   */
  Runnable addRun = new Runnable()
  {
    public void run()
    {
      if(adding)
      {
        addJustTimeText();
        handler.postDelayed(addRun, DELAY_JUST_TIME);
      }
    }
  };

  Runnable lowRun = new Runnable()
  {
    public void run()
    {
      if(lowing)
      {
        lowJustTimeText();
        handler.postDelayed(lowRun, DELAY_JUST_TIME);
      }
    }
  };


  /**
   * Clearing lowing makes any pending lowRun stop before addRun starts.
   */
  private void addJustTime()
  {
    adding = true;
    lowing = false;
    addJustTimeText();
    handler.postDelayed(addRun, DELAY_JUST_TIME);
  }

  /**
   * Only clears the flags; queued runnables see the cleared flags and stop on their own.
   */
  private void clearJustTime()
  {
    adding = false;
    lowing = false;
  }

  private void lowJustTime()
  {
    lowing = true;
    adding = false;
    lowJustTimeText();
    handler.postDelayed(lowRun, DELAY_JUST_TIME);
  }

  private void addJustTimeText()
  {
    // Example: 10:15:42 becomes 10:15:00 and then 10:16:00, so a plus step always lands on a whole
    // minute.
    if(m_timestamp.getSecond() != 0)
    {
      // Clear seconds before changing minutes
      DTComponents dtc     = m_timestamp.getComponents();
      dtc.second = 0;
      m_timestamp.setFromComponents(dtc);
    }

    m_timestamp = m_timestamp.getDateOffsetByMinutes(1);
    // Past the upper bound the time is clamped to the bound, and the plus control is disabled and
    // its repetition stopped.
    if(m_timestamp.isGreater(m_maxTimestamp))
    {
      m_timestamp = new DTDateTime(m_maxTimestamp);
      if(m_addTxt.isEnabled())
      {
        adding = false;
        m_addTxt.setEnabled(false);
        m_addTxt.setBackgroundResource(R.drawable.adjust_plus_disable);
      }
    }

    // Minus is re-enabled and the display refreshed only when the result lies above the lower
    // bound.
    if(m_timestamp.isGreater(m_minTimestamp))
    {
      m_lowTxt.setEnabled(true);
      m_lowTxt.setBackgroundResource(R.drawable.adjust_minus);
      this.m_timeTxt.setText(TPMGlobals.toLocal(m_timestamp).toUniversalString());
    }
  }

  private void lowJustTimeText()
  {
    // Unlike plus, trimming the seconds is the whole step here: 10:15:42 becomes 10:15:00 with no
    // minute taken off.
    if(m_timestamp.getSecond() != 0)
    {
      // Clearing the seconds is the first step back
      DTComponents dtc     = m_timestamp.getComponents();
      dtc.second = 0;
      m_timestamp.setFromComponents(dtc);
    }
    else
    {
       m_timestamp = m_timestamp.getDateOffsetByMinutes(-1);
    }
    // Example: opened at 10:15:42 with maxBack 2, so the minimum is 10:13:42. The steps go
    // 10:15:00, 10:14:00, then 10:13:00, which is clamped back to 10:13:42 and disables minus.
    if(m_timestamp.isLess(m_minTimestamp))
    {
      m_timestamp = new DTDateTime(m_minTimestamp);
      if(m_lowTxt.isEnabled())
      {
        lowing = false;
        m_lowTxt.setEnabled(false);
        m_lowTxt.setBackgroundResource(R.drawable.adjust_minus_disable);
      }
    }

    // Mirror of the plus case: below the upper bound, plus is re-enabled and the display
    // refreshed.
    if(m_timestamp.isLess(m_maxTimestamp))
    {
      m_addTxt.setEnabled(true);
      m_addTxt.setBackgroundResource(R.drawable.adjust_plus);
      this.m_timeTxt.setText(TPMGlobals.toLocal(m_timestamp).toUniversalString());
    }
  }

  /**
   * The result code is RESULT_HOS_ADJUST_DSTIME for both OK and Cancel, so the caller must read
   * BUNDLE_HOS_ADJUST_ACCEPTED. The time goes back as getTime() in a long, and the form id and new
   * duty status are returned unchanged.
   */
  private void outAdjustDSTime(boolean accepted)
  {
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    bundle.putLong(BUNDLE_HOS_ADJUST_DSTIME, m_timestamp.getTime());
    bundle.putInt(BUNDLE_HOS_ADJUST_FORMID,  m_fromId);
    bundle.putInt(BUNDLE_HOS_ADJUST_NEW_DUTYSTATUS,  m_newDutyStatus);
    bundle.putBoolean(BUNDLE_HOS_ADJUST_ACCEPTED, accepted);

    intent.putExtras(bundle);

    setResult(RESULT_HOS_ADJUST_DSTIME, intent);
    finish();
  }
}
