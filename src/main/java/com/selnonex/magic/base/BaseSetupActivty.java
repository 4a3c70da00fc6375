/*
 * Turns horizontal flings into page moves for setup screens: onCreate builds a gesture detector,
 * onTouchEvent feeds it every touch, and a qualifying fling calls the subclass's showPre or
 * showNext. It also opens the private "config" preferences into sp for subclasses to use.
 */
package com.selnonex.magic.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

public abstract class BaseSetupActivty extends Activity {

	protected SharedPreferences sp;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, so it comes before super.onCreate to drop the title
		// bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		// 1. 定义手势识别器
		detector = new GestureDetector(this, new SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				// Flings under 100 px/s horizontally only show a toast and are consumed, so no
				// page changes; e.g. velocityX -80 stops here.
				if (Math.abs(velocityX) < 100) {
					Toast.makeText(getApplicationContext(), "你太慢了哟...",
							Toast.LENGTH_LONG).show();
					return true;
				}

				// 1. 防止上下滑动
				if (Math.abs(e2.getY() - e1.getY()) > 200) {
					Toast.makeText(getApplicationContext(),
							"麦小格还不想飞上天呢...", Toast.LENGTH_LONG).show();
					return true;
				}

				// 2.from left to write screen right to left
				if (e2.getX() - e1.getX() > 200) {
					showPre();
					return true;
				}

				// 3.from write to left screen left to right
				if (e1.getX() - e2.getX() > 200) {
					showNext();
					return true;
				}

				// Drags of 200 px or less sideways fall through unhandled.
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	// 2. 定义处理手指的触摸事件的方法，并委托手势识别器去处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 3. 委托手势识别器来处理触摸事件
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	public abstract void showNext();
	public abstract void showPre();
}
