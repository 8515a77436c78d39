/*
 * Shows a full-screen wait view with a rotating image and optional header, title and message text
 * taken from intent extras. onCreate sets isInWaitView, which makes onKeyDown swallow the back
 * key. The animation runs only while the window has focus. Through iWaitScreen, other code can
 * replace the three texts after creation.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Lib.iWaitScreen;
import com.BRADALOR.tpMobile.R;

public class WaitScreenActivity extends BaseTPMobileActivity implements iWaitScreen {

    public static final String
            KEY_HEADER = "com.BRADALOR.tpMobile.Common.Forms.header",
            KEY_TITLE = "com.BRADALOR.tpMobile.Common.Forms.title",
            KEY_MESSAGE = "com.BRADALOR.tpMobile.Common.Forms.message";

    private TextView m_waitHeader, m_waitTitle, m_waitMessage;
    private ImageView m_waitImage;
    private AnimationDrawable m_waitAnim;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // isInWaitView is inherited, and setting it true makes onKeyDown below consume the back
        // key.
        isInWaitView = true;

        setContentView(R.layout.wait);

        m_waitHeader = (TextView) findViewById(R.id.wait_header_txt);
        m_waitImage = (ImageView) findViewById(R.id.wait_icon_img);
        m_waitTitle = (TextView) findViewById(R.id.wait_title_txt);
        m_waitMessage = (TextView) findViewById(R.id.wait_msg_txt);

        // Dither the gradient overlay background.
        View resourceView = findViewById(R.id.gradient_overlay);

        if (resourceView != null) {
            Drawable drawable = resourceView.getBackground();

            // Dithering reduces colour banding when the gradient is drawn.
            drawable.setDither(true);
        }

        initialize();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable back-key if we are in the wait view.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initialize() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            String waitHeader = extras.getString(KEY_HEADER);
            // A missing or empty extra leaves the text from the layout in place.
            if ((m_waitHeader != null) && (!TextUtils.isEmpty(waitHeader))) {
                m_waitHeader.setText(waitHeader);
            }

            // Initialize the animation of the wait image.
            if (m_waitImage != null) {
                // The cast below needs this resource to inflate as an AnimationDrawable, and this
                // is the only place m_waitAnim is assigned.
                m_waitImage.setBackgroundResource(R.anim.rotation);

                m_waitAnim = (AnimationDrawable) m_waitImage.getBackground();
            }

            String waitTitle = extras.getString(KEY_TITLE);
            if ((m_waitTitle != null) && (!TextUtils.isEmpty(waitTitle))) {
                m_waitTitle.setText(waitTitle);
            }

            String message = extras.getString(KEY_MESSAGE);
            if ((m_waitMessage != null) && (!TextUtils.isEmpty(message))) {
                m_waitMessage.setText(message);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The animation only exists when the activity was started with extras.
        if (m_waitAnim == null) {
            return;
        }
        if (hasFocus) {
            // An AnimationDrawable cannot start before its view is attached to a window, so it is
            // started on focus rather than in onCreate.
            m_waitAnim.start();
        } else {
            m_waitAnim.stop();
        }
    }

    @Override
    public void setHeader(String header) {
        // These setters write straight to views found in onCreate, so they need onCreate to have
        // run and must be called on the UI thread.
        m_waitHeader.setText(header);
    }

    @Override
    public void setTitle(String title) {
        // This String overload changes the wait title view, not the activity's window title.
        m_waitTitle.setText(title);
    }

    @Override
    public void setMessage(String message) {
        m_waitMessage.setText(message);
    }
}
