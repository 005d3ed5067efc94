/*
 * Detects a phone shake from accelerometer readings, then vibrates and simulates a two-second
 * award lookup behind a blocking progress dialog before showing the award dialog. The sensor
 * listener is registered in onResume and removed in onPause, so shakes count only while the screen
 * is in the foreground. The handleShark flag is shared by the listener, onShark and the delayed
 * runnable. It is set when a shake fires and cleared when the simulated lookup finishes, so one
 * lookup runs at a time. Two buttons open an explanation dialog or the award record screen.
 */
package com.caltatia.ttx.activities;

import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;
import com.dalvanix.framework.context.BaseActivity;
import com.caltatia.ttx.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;

/**
 *
 * 摇一摇
 */
@EActivity(R.layout.activity_shark_it_off)
public class SharkItOffActivity extends BaseActivity {



    /**
     * Values for the type argument of showSharkStatusDialog, which picks the message text from
     * them; any other value leaves the layout's own text in place.
     */
    public final int STATUS_SHARK_NOT_AWARD = 1; // 没有中奖
    public final int STATUS_SHARK_NO_COUNT = 2; // 摇奖次数已用尽

    @SystemService
    SensorManager mSensorManager;
    @SystemService
    Vibrator mVibrator;

    private ProgressDialog mProgressDialog;

    /**
     * Time of the previous strong reading. It starts at 0, so the first strong reading is always
     * more than a second after it and adds nothing to sharkCount.
     */
    private long lastSharkTime;
    /**
     * Counts strong readings that came within a second of the one before; a longer gap does not
     * reset it, only a fired shake does.
     */
    private int sharkCount = 0;
    private boolean handleShark = false;

    private SensorEventListener mSensorEventListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();
            float[] values = event.values;

            if(sensorType == Sensor.TYPE_ACCELEROMETER){

                // A reading is strong when any axis exceeds 17 in absolute value; the sensor
                // reports m/s², where gravity alone gives about 9.8. All readings are ignored
                // while a lookup is running.
                if ((Math.abs(values[0])>17 || Math.abs(values[1]) >17 || Math.abs(values[2])>17) && !handleShark)
                {

                    long currentSharkTime = System.currentTimeMillis();
                    // Example: after a long pause, strong readings at 0 ms, 400 ms and 900 ms. The
                    // first leaves the count at 0, the second makes it 1, and the third makes it 2
                    // and fires onShark.
                    if (currentSharkTime - lastSharkTime < 1000){
                        sharkCount ++;
                    }

                    lastSharkTime = System.currentTimeMillis();

                    if (sharkCount >= 2 && !handleShark) {

                        onShark();

                        // Reset after firing so the next shake again needs two quick follow-up
                        // readings.
                        sharkCount = 0;
                    }

                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @AfterViews
    public void init() {

        // Created once here and reused by every lookup; it is not cancelable, so back cannot close
        // it during the wait.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("请稍后...");
        mProgressDialog.setCancelable(false);
    }

    private void onShark(){

        // Set first so readings that arrive during the vibration and lookup are dropped by the
        // listener.
        handleShark = true;

        mVibrator.vibrate(1500);

        loadSharkAward();
    }

    @Override
    public void onResume() {
        super.onResume();

        mSensorManager.registerListener(mSensorEventListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops readings while paused; a lookup that was already posted still runs its runnable.
        mSensorManager.unregisterListener(mSensorEventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mVibrator = null;
        mSensorManager = null;
        // The dialog is dismissed and cleared only when it is showing at destruction time.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Click(R.id.mAwardDescButton)
    public void onAwardDescButtonClick() {

        showSharkDescDialog();
    }

    @Click(R.id.mAwardRecordButton)
    public void onAwardRecordButtonClick() {

        SharkAwardRecordActivity_.intent(this).start();
    }

    /**
     * 中奖提示
     */
    private void showSharkAwardDialog(){

        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(this);
        dialogPlusBuilder.setContentHolder(new ViewHolder(R.layout.dialog_shark_award));
        dialogPlusBuilder.setGravity(Gravity.CENTER);
        dialogPlusBuilder.setBackgroundColorResourceId(R.color.transparent);
        dialogPlusBuilder.setPadding(0,0,0,0);
        final DialogPlus dialog = dialogPlusBuilder.create();

        View mDismissButton = dialog.findViewById(R.id.mDismissButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        View mViewAwardRecordButton = dialog.findViewById(R.id.mViewAwardRecordButton);
        mViewAwardRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the record screen without dismissing this dialog.
                SharkAwardRecordActivity_.intent(getCurrentContext()).start();
            }
        });

        dialog.show();
    }
    /**
     * 摇奖状态提示
     */
    private void showSharkStatusDialog(int type) {

        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(this);
        dialogPlusBuilder.setContentHolder(new ViewHolder(R.layout.dialog_shark_remind));
        dialogPlusBuilder.setGravity(Gravity.CENTER);
        dialogPlusBuilder.setMargin(150, 0, 150, 0);
        dialogPlusBuilder.setBackgroundColorResourceId(R.color.transparent);
        dialogPlusBuilder.setPadding(0, 0, 0, 0);
        final DialogPlus dialog = dialogPlusBuilder.create();

        TextView mDescTextView = (TextView)dialog.findViewById(R.id.mDescTextView);

        if (type == STATUS_SHARK_NOT_AWARD) { // 未中奖

            mDescTextView.setText("很遗憾，您没有中奖!");
        } else if (type == STATUS_SHARK_NO_COUNT) { // 摇奖次数已用尽

            mDescTextView.setText("今日摇奖机会已用完，\n下次再来吧!");
        }

        View mDismissButton = dialog.findViewById(R.id.mDismissButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private void showSharkDescDialog(){


        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(this);
        dialogPlusBuilder.setContentHolder(new ViewHolder(R.layout.dialog_shark_desc));
        dialogPlusBuilder.setGravity(Gravity.CENTER);
        dialogPlusBuilder.setBackgroundColorResourceId(R.color.transparent);
        dialogPlusBuilder.setPadding(0,0,0,0);
        final DialogPlus dialog = dialogPlusBuilder.create();

        View mDismissButton = dialog.findViewById(R.id.mDismissButton);
        mDismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 模拟加载
     */
    private void loadSharkAward(){

        mProgressDialog.show();

        // The Handler is created on the main thread, so the runnable runs there after 2000 ms in
        // place of a network call; every shake ends in the award dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may have closed during the wait; its dialogs are gone then.
                if (isActivityDestroyed()) {
                    return;
                }

                // Shake detection resumes only from here. On the early return above, the flag
                // stays set, which has no effect once the screen is gone.
                handleShark = false;

                showSharkAwardDialog();

                mProgressDialog.dismiss();
            }
        }, 2000);

    }
}
