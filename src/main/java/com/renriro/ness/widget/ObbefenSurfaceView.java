package com.renriro.ness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ObbefenSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private DrawThread mThread;
	/**
	 * Shared by all instances; set from outside to request one draw and cleared by the draw thread
	 * before it draws, so a request made meanwhile is kept.
	 */
	public static volatile boolean photoavailable = false;

	public ObbefenSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public ObbefenSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		// One thread per surface lifetime; surfaceDestroyed stops it, so a recreated surface
		// starts a fresh one.
		mThread = new DrawThread();
		mThread.start();

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mThread.finish();
		mThread = null;
	}

	class DrawThread extends Thread {
		int degree = 36;
		volatile boolean mFinished = false;

		@Override
		public void run() {
			while (mFinished == false) {
				if (photoavailable) {
					photoavailable = false;
					Paint paint = new Paint();
					paint.setColor(Color.CYAN);
					// Every locked canvas must be posted back before the next lockCanvas; there is
					// none once the surface is gone.
					Canvas cavans = mHolder.lockCanvas();
					Matrix matrix = new Matrix();
					matrix.postScale(1.7f, 1.2f);
					matrix.postTranslate(50, 20);
					if (cavans != null) {
						mHolder.unlockCanvasAndPost(cavans);
					}
				} else {
					try {
						// While idle, the flag is polled about every millisecond.
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		void finish() {
			mFinished = true;
		}
	}
}
