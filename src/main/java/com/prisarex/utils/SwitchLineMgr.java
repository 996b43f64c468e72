/*
 * Builds a full-screen overlay, inflated from layout_switch_line, where the user picks one of
 * three lines, edits an address for each and reads appended log text. The selection and the
 * addresses are stored through Cocos2dxHelper key-value storage under APK:: keys and are read back
 * when the overlay is built. Pressing OK saves them and ends the app process one second later.
 * View references live in fields filled during construction, so the two-argument getInstance must
 * run before getInstance(), getView or AddLog, and only its first call builds the overlay.
 */
package com.prisarex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sparrowkwx2dx.maijie.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SwitchLineMgr {
    public static SwitchLineMgr _INS_ = null;
    static Context mContext; // 上下文
    static FrameLayout mLayout;
    static FrameLayout mMaskLayout; // 弹框布局

    // 下面分别是隐藏和显示动画
    private AlphaAnimation mHideAnimation = null;
    private AlphaAnimation mShowAnimation = null;
    String url = "";
    Handler handler = new Handler();
    LinearLayout pnlLog = null;
    Button btn_cancel = null;
    Button btn_ok = null;
    Button btnLeft = null;
    Button btnRight = null;
    Button btnClear = null;
    TextView tvLog = null;
    RadioGroup layout_switch_line = null;
    EditText etKfx = null;
    EditText etCsx = null;
    EditText etJxx = null;
    /**
     * Returns null until an instance has been constructed.
     */
    public static FrameLayout getView(){
        return mMaskLayout;
    }
    public  static SwitchLineMgr getInstance()
    {
        // Never creates the instance; it returns null until the two-argument overload has run.
        return _INS_;
    }
    public static SwitchLineMgr getInstance(Cocos2dxActivity context, FrameLayout layout)
    {
        if(_INS_ == null)
            _INS_ = new SwitchLineMgr(context,layout);
        return _INS_;
    }
    public SwitchLineMgr(Cocos2dxActivity context,FrameLayout layout)
    {
        // Because the constructor is public, a direct call would overwrite the static context and
        // layout and add a second overlay.
        mLayout = layout;
        mContext = context;
        _createWebView();
    }
    // 隐藏
    public void Hide()
    {
        Log.i("mask","mask hide");
        if (mMaskLayout != null)
        {
            mMaskLayout.setVisibility(View.GONE);
        }
    }
    // 隐藏动画
    private void setHideAnimation(View view, int duration)
    {
        // A null view or a negative duration is ignored. A running hide animation is cancelled
        // before it is replaced, so only one is tracked at a time.
        if (null == view || duration < 0)
        {
            return;
        }
        if (null != mHideAnimation)
        {
            mHideAnimation.cancel();
        }
        mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);
        // 动画终止时停留在最后一帧，不然会回复到没有执行过动画的状态
        mHideAnimation.setFillAfter(true);
        view.startAnimation(mHideAnimation);
    }
    // 显示动画
    private void setShowAnimation(View view, int duration)
    {
        // Same rules as the hide animation, fading from transparent to opaque.
        if (null == view || duration < 0)
        {
            return;
        }
        if (null != mShowAnimation)
        {
            mShowAnimation.cancel();
        }
        mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
        mShowAnimation.setDuration(duration);
        // 动画终止时停留在最后一帧，不然会回复到没有执行过动画的状态
        mShowAnimation.setFillAfter(true);
        view.startAnimation(mShowAnimation);
    }
    void _createWebView()
    {
        // 创建mask,添加到主屏幕中
        mMaskLayout = new FrameLayout(mContext);
        // The mask is attached to the parent layout at full size first, so the inflated panel
        // fills the screen.
        FrameLayout.LayoutParams framelayout_params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.addView(mMaskLayout, framelayout_params);

        // 取到弹框布局
        mMaskLayout = (FrameLayout)((Activity)mContext).getLayoutInflater().inflate(R.layout.layout_switch_line, mMaskLayout);

        // Because inflate was given mMaskLayout as its root, it attached the panel to that frame
        // and returned the same frame, so every lookup below searches the inflated panel.
        layout_switch_line = mMaskLayout.findViewById(R.id.group_linecheck);
        btn_ok = mMaskLayout.findViewById(R.id.btn_ok);
        btn_cancel = mMaskLayout.findViewById(R.id.btn_cancel);
        btnLeft = mMaskLayout.findViewById(R.id.btnLeft);
        btnRight = mMaskLayout.findViewById(R.id.btnRight);
        btnClear = mMaskLayout.findViewById(R.id.btnClear);

        etKfx = mMaskLayout.findViewById(R.id.etKfx);
        etCsx = mMaskLayout.findViewById(R.id.etCsx);
        etJxx = mMaskLayout.findViewById(R.id.etJxx);

        // Cancel hides the overlay the same way Hide does, without saving anything.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaskLayout.setVisibility(View.GONE);
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log panel is looked up again on each click. The new params replace any set
                // in the XML, keeping wrap width and full height and changing only the gravity.
                pnlLog = mMaskLayout.findViewById(R.id.pnlLog);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.LEFT;
                pnlLog.setLayoutParams(params);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pnlLog = mMaskLayout.findViewById(R.id.pnlLog);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
                pnlLog.setLayoutParams(params);
            }
        });
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLog = mMaskLayout.findViewById(R.id.tvLog);
                tvLog.setText("");
            }
        });

        // Stored ids 0, 1 and 2 map to the three radio buttons; the default 3 or any other value
        // matches no case and leaves the group as inflated.
        int lineId = Cocos2dxHelper.getIntegerForKey("APK::LineID", 3);
        switch(lineId){
            case 0:
                layout_switch_line.check(R.id.radio_kfx);
                break;
            case 1:
                layout_switch_line.check(R.id.radio_csx);
                break;
            case 2:
                layout_switch_line.check(R.id.radio_jxx);
                break;
        }

        // Each address field shows the saved value, or this default when nothing is stored.
        String kfxip = Cocos2dxHelper.getStringForKey("APK::LineKfxIP", "192.168.1.156");
        String csxip = Cocos2dxHelper.getStringForKey("APK::LineCsxIP", "203.0.113.56");
        String jxxip = Cocos2dxHelper.getStringForKey("APK::LineJxxIP", "203.0.113.56");
        etKfx.setText(kfxip);
        etCsx.setText(csxip);
        etJxx.setText(jxxip);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no radio checked, no case matches and the stored line id stays unchanged;
                // the three addresses are saved either way.
                switch (layout_switch_line.getCheckedRadioButtonId()){
                    case R.id.radio_kfx:
                        Cocos2dxHelper.setIntegerForKey("APK::LineID", 0);
                        break;
                    case R.id.radio_csx:
                        Cocos2dxHelper.setIntegerForKey("APK::LineID", 1);
                        break;
                    case R.id.radio_jxx:
                        Cocos2dxHelper.setIntegerForKey("APK::LineID", 2);
                        break;
                }
                Cocos2dxHelper.setStringForKey("APK::LineKfxIP", etKfx.getText().toString());
                Cocos2dxHelper.setStringForKey("APK::LineCsxIP", etCsx.getText().toString());
                Cocos2dxHelper.setStringForKey("APK::LineJxxIP", etJxx.getText().toString());

                // 保存后重启应用
                handler.postDelayed(new Runnable() {
                    // After 1000 ms, on the thread that created the handler, the activity finishes
                    // and the process is killed, so the saved settings take effect only when the
                    // app is launched again.
                    @Override
                    public void run() {
                        ((Activity)mContext).finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 1000);
            }
        });
    }

    public void AddLog(String str){
        // Each entry is preceded by \r\n, so the first one on empty text starts with a line break:
        // adding a to empty text gives \r\na, and the text keeps growing until Clear empties it.
        tvLog = mMaskLayout.findViewById(R.id.tvLog);

        String content = tvLog.getText().toString();
        content += "\r\n" + str;
        tvLog.setText(content);
    }
}
